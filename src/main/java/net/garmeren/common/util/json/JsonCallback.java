/*
 * Receives a parsed JSON reply, or an error message instead.
 */
package net.garmeren.common.util.json;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(JSONObject json);

    void onError(String errMsg);
}
