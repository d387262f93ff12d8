/*
 * Drops any packet whose cmd isn't MESSAGE or that has no JSON body, then passes that same
 * JSONObject to each observer in the order they were added.
 */
package lib.net.conn.core.internal.base.msg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.sdk.link.client.conn.core.constants.ActionType;
import g.t.m.a.c.d.dispatch.Listener;
import packet.InKeConnPacket;

/**
 * Hands each downlink MESSAGE packet's JSON body to every observer.
 */
public class MsgCenter implements Listener {
    /**
     * Copy-on-write, so an observer can add or remove observers during onEvent without breaking
     * the loop.
     */
    public final List<MsgObserver> observers = new CopyOnWriteArrayList<>();

    public void addObserver(MsgObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(MsgObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onEvent(InKeConnPacket packet) {
        if (!ActionType.MESSAGE.equals(packet.cmd) || packet.getBodyJson() == null) {
            return;
        }
        for (MsgObserver observer : observers) {
            observer.onMessage(packet.getBodyJson());
        }
    }
}
