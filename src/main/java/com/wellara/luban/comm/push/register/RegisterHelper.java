/*
 * Both public methods get the PushManager callback and build a JSON body from it with the channel
 * and token. They hand the body to post, which adds the callback's atom map as query parameters
 * and enqueues the POST on IKNetworkManager's OkHttp client. Nothing is returned to the caller: a
 * missing URL, a failure or a response each ends only in a PushLog line.
 */
package com.wellara.luban.comm.push.register;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;

import base.link.comm.core.push.PushManager;
import lib.push.sdk.core.internal.log.PushLog;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a vendor channel's push token on the server: to the user (PUSH_REGISTER_URL) or to the device
 * (PUSH_DEVICE_REGISTER_URL). A JSON POST with the atom parameters in the query; the answer is only logged.
 */
public final class RegisterHelper {
    private static final String TAG = "RegisterHelper";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private RegisterHelper() {
    }

    public static void registerWithUid(Context context, long uid, int channel, String token) {
        // With no callback registered there is no URL or body data, so the registration is dropped
        // without a log.
        PushManager.Callback callback = PushManager.getInstance().getCallback();
        if (callback == null) {
            return;
        }
        JSONObject body = body(callback, channel, token);
        try {
            // Only the user variant carries uid; the device variant sends just the four shared
            // fields.
            body.put("uid", uid);
        } catch (JSONException ignored) {
            // a long under a fixed key
        }
        post(callback.getRegisterUrl(), callback.getAtomMap(), body);
    }

    public static void registerWithDeviceId(Context context, int channel, String token) {
        PushManager.Callback callback = PushManager.getInstance().getCallback();
        if (callback == null) {
            return;
        }
        post(callback.getDeviceRegisterUrl(), callback.getAtomMap(), body(callback, channel, token));
    }

    private static JSONObject body(PushManager.Callback callback, int channel, String token) {
        JSONObject body = new JSONObject();
        try {
            body.put("channel", channel);
            body.put("token", token);
            body.put("smid", callback.getSmid());
            body.put("appid", callback.getAppId());
        } catch (JSONException ignored) {
            // plain values under fixed keys
        }
        return body;
    }

    private static void post(String url, Map<String, String> params, final JSONObject body) {
        // An empty or unparsable URL gives null, and the request is skipped with a log line; e.g.
        // "not a url" parses to null.
        HttpUrl parsed = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
        if (parsed == null) {
            PushLog.info(TAG, "no register url for " + body);
            return;
        }
        HttpUrl.Builder target = parsed.newBuilder();
        // A null atom map means no query parameters; addQueryParameter encodes each key and value.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                target.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request request = new Request.Builder().url(target.build()).post(RequestBody.create(JSON, body.toString())).build();
        // enqueue runs the call on OkHttp's dispatcher, so the callbacks below run on a background
        // thread, not the caller's.
        IKNetworkManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushLog.info(TAG, "register failed: " + body + " " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response even if reading fails, so its connection
                // is released; body().string() reads the whole body into memory.
                try (Response answer = response) {
                    PushLog.info(TAG, "register " + body + " -> " + answer.code() + " " + answer.body().string());
                }
            }
        });
    }
}
