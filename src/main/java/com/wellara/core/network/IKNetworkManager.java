package com.wellara.core.network;

import com.wellara.core.network.api.NetworkCallbackV2;
import com.wellara.core.network.api.NetworkCallbackV3;
import com.wellara.core.network.api.ProgressListenerV3;
import com.wellara.core.network.http.ProgressRequestBody;
import com.wellara.core.network.http.RequestBodyConvert;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The SDK's HTTP client and its request entry points. */
public class IKNetworkManager {
    /** How a request's params become its body. */
    public enum BUILD_TYPE { FORM, BYTE, JSON, MAP }

    public enum REQ_TYPE { GET, POST, PUT }

    /** The error code of a request that got no HTTP response. */
    public static final int ERROR_NETWORK = 1001;

    private static final AtomicInteger UPLOAD_IDS = new AtomicInteger();

    private static final IKNetworkManager INSTANCE = new IKNetworkManager();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    public static IKNetworkManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /** GET; a 2xx response's body goes to onSuccess, any other to onFailure with the HTTP code. */
    public void getAsyncHttp(BaseRequest request, NetworkCallbackV2<String> callback) {
        enqueue(builder(request).get().build(), callback);
    }

    /** GET; every HTTP response goes to onSuccess with its code (a 304 too), only a failed call to onFailure. */
    public void getAsyncHttp(BaseRequest request, NetworkCallbackV3<String> callback) {
        client.newCall(builder(request).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(ERROR_NETWORK, String.valueOf(e.getMessage()), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response rsp = response) {
                    String body = rsp.body() == null ? "" : rsp.body().string();
                    callback.onSuccess(traceId(rsp), rsp.code(), rsp.headers(), body);
                }
            }
        });
    }

    /** POST with the body its buildType makes; replies as getAsyncHttp(BaseRequest, NetworkCallbackV2). */
    public void postAsyncHttp(BaseRequest request, NetworkCallbackV2<String> callback) {
        enqueue(builder(request).post(body(request)).build(), callback);
    }

    /**
     * PUT of the file as the body: onStart, then progress as it is written, then onFinished with the open response
     * (closed after it returns) or onFailure when no response came.
     */
    public void putAsyncHttp(UploadRequest request, ProgressListenerV3 listener) {
        listener.onStart();
        RequestBody body = new ProgressRequestBody(UPLOAD_IDS.incrementAndGet(), MediaType.parse(request.contentType),
                new File(request.filePath), listener);
        client.newCall(builder(request).put(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(ERROR_NETWORK, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response rsp = response) {
                    listener.onFinished(traceId(rsp), rsp);
                }
            }
        });
    }

    private void enqueue(Request request, NetworkCallbackV2<String> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(ERROR_NETWORK, String.valueOf(e.getMessage()), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response rsp = response) {
                    if (!rsp.isSuccessful()) {
                        callback.onFailure(rsp.code(), rsp.message(), null);
                        return;
                    }
                    callback.onSuccess(traceId(rsp), rsp.headers(), rsp.body() == null ? "" : rsp.body().string());
                }
            }
        });
    }

    private static Request.Builder builder(BaseRequest request) {
        Request.Builder builder = new Request.Builder().url(request.reqUrl);
        if (request.headers != null) {
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    private static RequestBody body(BaseRequest request) {
        BUILD_TYPE type = request.buildType == null ? BUILD_TYPE.JSON : request.buildType;
        switch (type) {
            case FORM:
                return RequestBodyConvert.convertForForm(request);
            case BYTE:
                return RequestBodyConvert.convertForByte(request.reqBody);
            case MAP:
                return RequestBodyConvert.mapForBody(request.reqBody);
            default:
                return RequestBodyConvert.convertForJSON(request);
        }
    }

    /** The server's trace id of the response, "" without one. */
    private static String traceId(Response response) {
        return response.header("trace_id", "");
    }
}
