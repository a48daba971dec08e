/*
 * Holds a single shared Retrofit instance that uses a Gson converter and an OkHttp client allowing
 * up to 60 seconds for both connecting and reading.
 */
package com.ixleto.latinowebtv.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class ApiClient {
    private static Retrofit retrofit = null;
    private static Retrofit retrofitAlt = null;

    private static OkHttpClient buildHttpClient() {
        return new OkHttpClient.Builder()
                .readTimeout(60L, TimeUnit.SECONDS)
                .connectTimeout(60L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Built lazily on the first call, so the first caller's baseURL is used for every later call,
     * whatever URL those calls pass.
     */
    public static Retrofit getRetrofit(String baseURL) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .client(buildHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }
}
