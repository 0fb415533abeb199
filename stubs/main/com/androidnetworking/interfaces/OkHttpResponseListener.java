// Stand-in for Fast Android Networking's OkHttpResponseListener: gets the raw OkHttp response or the error.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseListener {
    void onResponse(Response response);

    void onError(ANError anError);
}
