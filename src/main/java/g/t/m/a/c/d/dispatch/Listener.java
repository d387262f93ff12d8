package g.t.m.a.c.d.dispatch;

import sdk.net.im.conn.core.base.protocol.packet.ConnPacket;

public interface Listener {

    /**
     * Runs on the dispatcher's single background thread, one packet at a time.
     */
    void onEvent(ConnPacket e);
}
