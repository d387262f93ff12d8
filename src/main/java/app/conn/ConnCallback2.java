/*
 * A callback with two outcomes for connection work; EMPTY ignores both, for callers that need no
 * result.
 */
package app.conn;

import org.json.JSONObject;

public interface ConnCallback2 {

    void onSuccess(JSONObject data);

    void onFail(int code, Throwable throwable, JSONObject data);


    ConnCallback2 EMPTY = new ConnCallback2() {
        @Override
        public void onSuccess(JSONObject data) {}

        @Override
        public void onFail(int code, Throwable throwable, JSONObject data) {}
    };
}
