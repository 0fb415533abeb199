// Stand-in for Fast Android Networking's AndroidNetworking: keeps the OkHttpClient and starts request builders.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static OkHttpClient client;

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(client, url, false);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(client, url, true);
    }
}
