/*
 * Rewrites requests addressed to localhost onto the base URL from the server_base_url string
 * resource, keeping their path and query; requests to any other host pass through unchanged.
 */
package com.fenrivia.electrician.question.base;

import androidx.annotation.NonNull;

import com.fenrivia.electrician.question.App;
import com.fenrivia.electrician.question.R;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Points the app's relative requests, which the HTTP layer places on localhost, at the server
 * named by the server_base_url setting. Requests to other hosts pass unchanged.
 */
public class OuterInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (!"localhost".equals(url.host())) {
            return chain.proceed(request);
        }
        // HttpUrl.get throws on a malformed URL, so the resource must hold a complete http or
        // https URL.
        HttpUrl base = HttpUrl.get(App.getInstance().getString(R.string.server_base_url));
        // The request's query replaces any query that the base URL has.
        HttpUrl.Builder target = base.newBuilder().encodedQuery(url.encodedQuery());
        // Request segments are appended after the base path, and empty ones are skipped. A base
        // path /app/ and a request path /api/x give /app/api/x, because OkHttp fills the trailing
        // empty segment instead of adding after it.
        for (String segment : url.encodedPathSegments()) {
            if (!segment.isEmpty()) {
                target.addEncodedPathSegment(segment);
            }
        }
        return chain.proceed(request.newBuilder().url(target.build()).build());
    }
}
