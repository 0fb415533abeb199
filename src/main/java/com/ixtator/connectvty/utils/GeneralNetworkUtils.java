/*
 * Measures how long a GET request to a URL takes and emits that duration, in milliseconds as the
 * networking library reports it, through an RxJava Single.
 */
package com.ixtator.connectvty.utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import io.reactivex.Single;

import okhttp3.Response;

public class GeneralNetworkUtils{
    public static Single<Long> ping(String url){
        return Single.create(emitter->AndroidNetworking.get(url)
                .build()
                .setAnalyticsListener((timeTakenInMillis,
                                       bytesSent,
                                       bytesReceived,
                                       isFromCache) -> {
                    // Success comes from the analytics callback and not from onResponse, so the
                    // Single emits as soon as the library reports the timing.
                    emitter.onSuccess(timeTakenInMillis);
                })
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        // The body is never read; closing the response frees its connection.
                        response.close();
                    }

                    @Override
                    public void onError(ANError anError) {
                        emitter.onError(anError);
                    }
                }));
    }

}
