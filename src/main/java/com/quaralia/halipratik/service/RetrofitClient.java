package com.quaralia.halipratik.service;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit instance per base URL, built on first use and kept. Replies are read with a default
 * Gson, so model field names (or their @SerializedName) are the JSON keys. Callbacks run on the
 * main thread, where the callers touch their views.
 */
public class RetrofitClient {

    private static Retrofit retrofit = null;

    public static Retrofit getClient(String baseUrl) {
        // A different base URL builds a new instance; the same one reuses the cached client.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // A slow server ends in a SocketTimeoutException, whose message contains "timeout".
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
