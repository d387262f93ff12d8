package net.garmeren.common.util.json;

import org.json.JSONObject;

/**
 * Hands a reply's body to the callback: the JSON, or an error when the body was not JSON.
 */
public final class JsonParser {
    public static void parse(JSONObject json, JsonCallback callback) {
        if (json == null) {
            callback.onError("body is not json");
        } else {
            callback.onResult(json);
        }
    }
}
