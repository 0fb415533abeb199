// Stand-in for Fast Android Networking's ANRequest and its builders: runs one HTTP call through OkHttp
// off the calling thread, reports the time taken and hands the answer (or an ANError) to a listener. The raw
// response comes whatever its status; the parsed form turns a non-2xx answer into an ANError, and a bad URL
// is an ANError like any other failed call.
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private final OkHttpClient client;
    private final String url;
    private final RequestBody body;
    private final Executor executor;
    private AnalyticsListener analyticsListener;

    private ANRequest(OkHttpClient client, String url, RequestBody body, Executor executor) {
        this.client = client;
        this.url = url;
        this.body = body;
        this.executor = executor;
    }

    public ANRequest setAnalyticsListener(AnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
        return this;
    }

    public void getAsOkHttpResponse(OkHttpResponseListener listener) {
        send((response, body) -> response.newBuilder().body(ResponseBody.create(body, response.body().contentType())).build(),
                listener::onResponse, listener::onError);
    }

    public <T> void getAsObject(Class<T> type, ParsedRequestListener<T> listener) {
        send((response, body) -> {
            if (!response.isSuccessful()) {
                throw new ANError("HTTP " + response.code());
            }
            return new Gson().fromJson(new String(body, StandardCharsets.UTF_8), type);
        }, listener::onResponse, listener::onError);
    }

    private interface Reader<T> {
        T read(Response response, byte[] body) throws Exception;
    }

    // Without an executor of its own the call runs on the pool of OkHttp's dispatcher.
    private <T> void send(Reader<T> reader, Consumer<T> onResponse, Consumer<ANError> onError) {
        Executor runner = executor != null ? executor : client.dispatcher().executorService();
        // Listeners run on the thread that made the call, unlike the library, which by default
        // delivers responses on the main thread and uses setExecutor only to choose where
        // responses are delivered; here the executor also runs the request.
        runner.execute(() -> {
            long start = System.currentTimeMillis();
            T result;
            try (Response response = client.newCall(new Request.Builder().url(url)
                    .method(body == null ? "GET" : "POST", body).build()).execute()) {
                byte[] received = response.body().bytes();
                if (analyticsListener != null) {
                    analyticsListener.onReceived(System.currentTimeMillis() - start,
                            body == null ? 0 : body.contentLength(), received.length,
                            response.networkResponse() == null);
                }
                result = reader.read(response, received);
            } catch (Exception e) {
                onError.accept(e instanceof ANError ? (ANError) e : new ANError(e));
                return;
            }
            onResponse.accept(result);
        });
    }

    /**
     * A single builder serves both GET and POST through the post flag, where the library hands out
     * separate GetRequestBuilder and PostRequestBuilder classes.
     */
    public static class Builder {
        private final OkHttpClient client;
        private final String url;
        private final boolean post;
        private String body = "";
        private String contentType = "application/json; charset=utf-8";
        private Executor executor;

        public Builder(OkHttpClient client, String url, boolean post) {
            this.client = client;
            this.url = url;
            this.post = post;
        }

        public Builder addApplicationJsonBody(Object object) {
            body = new Gson().toJson(object);
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(client, url, post ? RequestBody.create(body, MediaType.get(contentType)) : null, executor);
        }
    }
}
