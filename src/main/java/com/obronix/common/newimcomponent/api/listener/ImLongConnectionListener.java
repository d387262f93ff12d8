package com.obronix.common.newimcomponent.api.listener;

import org.json.JSONObject;

/**
 * Receives the IM entries of the long link's downlink messages ({"ms":[{"tp","bd"}]}), one call per entry.
 */
public interface ImLongConnectionListener {
    void onNewMsg(String tp, JSONObject bd);
}
