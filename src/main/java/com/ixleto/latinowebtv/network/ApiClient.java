package com.ixleto.latinowebtv.network;

import b.w;

import d.m;

import java.util.concurrent.TimeUnit;

/**
 * Both instances are created lazily on first use and then cached for the life of the process.
 */
public class ApiClient {
    private static m retrofit = null;
    private static m retrofitAlt = null;

    /**
     * Timeout and builder settings here apply to every call made through getRetrofit.
     */
    private static w buildHttpClient() {
        w client = new w.a_2()
                .b(60L, TimeUnit.SECONDS)
                .a(60L, TimeUnit.SECONDS)
                .a();
        return client;
    }

    public static m getRetrofit(String baseURL) {
        // The first baseURL passed wins; later calls with a different baseURL still get the cached
        // instance.
        if (retrofit == null) {
            retrofit = new m.a_2()
                    .a(baseURL)
                    .a(buildHttpClient())
                    .a(d.a.a.a_2.a())
                    .a();
        }

        return retrofit;
    }
}
