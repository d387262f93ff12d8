/*
 * Builds OkHttp request bodies from a request object or a parameter map, as a form body, a single
 * raw byte array or JSON text. Form bodies merge the request's serialized fields with the entries
 * of its reqBody map.
 */
package com.wellara.core.network.http;

import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.utils.NetworkLogger;

import app.json.JsonUtil;

import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造RequestBody
 */
public final class RequestBodyConvert {
    public static final MediaType JSON;
    public static final MediaType TEXT;
    public static final MediaType TEXT_ONLY;

    static {
        JSON = MediaType.parse("application/json; charset=utf-8");
        TEXT = MediaType.parse("text/plain; charset=utf-8");
        TEXT_ONLY = MediaType.parse("text/plain");
    }

    public static RequestBody convertForForm(BaseRequest req) {
        FormBody.Builder builder = new FormBody.Builder();
        // Serializing the whole request turns its own fields into the common form parameters. A
        // JSON error is only logged and stops adding those, but the reqBody entries are still
        // added.
        String paramJson = JsonUtil.toJson(req);
        NetworkLogger.d(paramJson);
        try { // 通用参数
            JSONObject jo = new JSONObject(paramJson);
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.add(key, jo.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // FormBody keeps duplicates, so a key present in both parts is sent twice.
        if (req.reqBody != null) { // 业务参数
            Iterator<String> itr = req.reqBody.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                builder.add(key, req.reqBody.get(key).toString());
            }
        }
        return builder.build();
    }

    public static RequestBody convertForByte(Map<String, Object> map) {
        Iterator<String> itr;
        byte[] bytes = new byte[0];
        itr = map.keySet().iterator();
        // An empty map yields an empty body, and a value that is not a byte[] fails the cast with
        // ClassCastException.
        if (map.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        while (itr.hasNext()) {
            String key = itr.next();
            bytes = (byte[])map.get(key);
        }
        return RequestBody.create(RequestBodyConvert.TEXT, bytes);
    }

    public static RequestBody convertForJSON(BaseRequest req) {
        String body = "";
        // A null or empty reqBody gives an empty string body that is still typed as JSON.
        if (req.reqBody != null && req.reqBody.size() > 0) {
            body = JsonUtil.toJson(req.reqBody);
        }
        return RequestBody.create(RequestBodyConvert.JSON, body);
    }

    public static RequestBody mapForBody(Map<String, Object> map) {
        String body = "";
        // The map is sent as JSON text but typed as text/plain, and an empty map gives an empty
        // body.
        if (map.size() > 0) {
            body = JsonUtil.toJson(map);
        }
        return RequestBody.create(RequestBodyConvert.TEXT, body);
    }
}
