package lib.net.conn.core.internal.base.msg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.sdk.link.client.conn.core.constants.ActionType;
import g.t.m.a.c.d.dispatch.Listener;
import packet.InKeConnPacket;

/**
 * Hands a downlink MESSAGE packet's JSON body to the observers whose key has the given value in it
 * (any value when the value is null).
 */
public class FilterMsgDispatcher implements Listener {
    public final Map<MsgObserver, String[]> filters = new ConcurrentHashMap<>();

    public void addFilterObserver(String key, String value, MsgObserver observer) {
        filters.put(observer, new String[]{key, value});
    }

    public void removeFilterObserver(MsgObserver observer) {
        filters.remove(observer);
    }

    @Override
    public void onEvent(InKeConnPacket packet) {
        if (!ActionType.MESSAGE.equals(packet.cmd) || packet.getBodyJson() == null) {
            return;
        }
        for (Map.Entry<MsgObserver, String[]> entry : filters.entrySet()) {
            String key = entry.getValue()[0];
            String value = entry.getValue()[1];
            if (packet.getBodyJson().has(key) && (value == null || value.equals(packet.getBodyJson().optString(key)))) {
                entry.getKey().onMessage(packet.getBodyJson());
            }
        }
    }
}
