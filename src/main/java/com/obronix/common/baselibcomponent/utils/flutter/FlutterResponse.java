package com.obronix.common.baselibcomponent.utils.flutter;

import com.google.gson.reflect.TypeToken;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.HashMap;
import java.util.Map;

/**
 * The replies the plugins send to Dart, in the envelope of the IM replies: dm_error (0 on success), error_msg, data.
 * An object as data becomes a map, so it passes the Flutter codec.
 */
public final class FlutterResponse {
    private FlutterResponse() {
    }

    public static Map<String, Object> success() {
        Map<String, Object> map = new HashMap<>();
        map.put("dm_error", 0);
        return map;
    }

    public static Map<String, Object> success(Object data) {
        Map<String, Object> map = success();
        map.put("data", toDart(data));
        return map;
    }

    public static Map<String, Object> error(int errorCode, String errorMessage) {
        Map<String, Object> map = new HashMap<>();
        map.put("dm_error", errorCode);
        map.put("error_msg", errorMessage);
        return map;
    }

    /** Strings, numbers and booleans as they are; maps, lists and objects through their JSON form. */
    private static Object toDart(Object data) {
        if (data == null || data instanceof String || data instanceof Number || data instanceof Boolean) {
            return data;
        }
        String json = NwGson.get().toJson(data);
        return NwGson.get().fromJson(json, new TypeToken<Object>() { }.getType());
    }
}
