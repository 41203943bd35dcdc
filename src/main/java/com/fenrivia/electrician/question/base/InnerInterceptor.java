/*
 * An OkHttp interceptor that rebuilds each request URL with a time query parameter set to the
 * current epoch milliseconds, then passes the request on.
 */
package com.fenrivia.electrician.question.base;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the request time as the "time" query parameter, which the HTTP cache leaves out of its
 * key, so a request is never answered by a proxy's copy.
 */
public class InnerInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // setQueryParameter replaces an existing time value instead of adding a second one, so
        // ?a=1&time=5 becomes ?a=1&time=<now>.
        Request timed = request.newBuilder()
                .url(request.url().newBuilder()
                        .setQueryParameter("time", String.valueOf(System.currentTimeMillis()))
                        .build())
                .build();
        return chain.proceed(timed);
    }
}
