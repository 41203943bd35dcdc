/*
 * Sets up the app-wide RxHttp client at startup. init builds an OkHttp client with persistent
 * cookies, 10-second timeouts and two interceptors, then turns on debug logging and a disk
 * response cache.
 */
package com.fenrivia.electrician.question.util;

import android.app.Application;

import com.fenrivia.electrician.question.base.InnerInterceptor;
import com.fenrivia.electrician.question.base.OuterInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

public class HttpInitializer {
    static {
        // Builds an OkHttpClient when the class loads and discards it, since no reference is kept.
        new OkHttpClient.Builder().build();
    }

    public static void init(Application application) {
        File file = new File(application.getExternalCacheDir(), "RxHttpCookie");

        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder()
                .cookieJar(new CookieStore(file)); //设置Cookie的本地持久化
        // OkHttp runs application interceptors in the order they are added, so OuterInterceptor
        // sees each request before InnerInterceptor and each response after it.
        RxHttp.init(okClientBuilder
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new OuterInterceptor())
                .addInterceptor(new InnerInterceptor())
                .build());

        RxHttp.setDebug(true, true);
        //缓存配置
        RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), "RxHttpCache"), 100000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // Leaving the time parameter out of cache keys lets requests that differ only in it share
        // one entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}
