// TEMPORARY stand-in for com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener, which the long
// connection's part 2 (issue [F]) writes with im/connection/LongConnectionManager. DELETE this file when [F] is
// merged (the duplicate class then stops the compile).
package com.obronix.common.newimcomponent.api.listener;

import org.json.JSONObject;

/**
 * Told of each IM message entry that arrives on the long link: its type (tp) and body (bd).
 */
public interface ImLongConnectionListener {

    void onNewMsg(String type, JSONObject body);
}
