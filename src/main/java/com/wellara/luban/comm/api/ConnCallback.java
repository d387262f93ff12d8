/*
 * Result callback for connection calls, with a shared no-op default.
 */
package com.wellara.luban.comm.api;

import org.json.JSONObject;

public interface ConnCallback {

    int CODE_SUCCESS = 0;

    void onResponse(int code, String msg, JSONObject data);

    /**
     * LuBanComm substitutes this when a caller passes a null callback.
     */
    ConnCallback empty = (code, msg, data) -> {
    };

}
