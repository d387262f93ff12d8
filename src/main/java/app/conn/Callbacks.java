/*
 * Static helpers that pass a success or failure on to a ConnCallback2, and do nothing when the
 * callback is null.
 */
package app.conn;

import org.json.JSONObject;

public final class Callbacks {

    public static void notifyFail(ConnCallback2 cb, int code, Throwable cause, JSONObject data) {
        if (cb != null) {
            cb.onFail(code, cause, data);
        }
    }

    public static void notifySuccess(ConnCallback2 cb, JSONObject data) {
        if (cb != null) {
            cb.onSuccess(data);
        }
    }
}
