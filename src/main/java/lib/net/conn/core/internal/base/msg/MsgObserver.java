package lib.net.conn.core.internal.base.msg;

import org.json.JSONObject;

/**
 * Receives the long link's downlink messages.
 */
public interface MsgObserver {
    void onMessage(JSONObject msg);
}
