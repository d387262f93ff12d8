/*
 * Callback invoked on the dispatcher's background thread for each dispatched packet.
 */
package g.t.m.a.c.d.dispatch;

import packet.InKeConnPacket;

public interface Listener {

    void onEvent(InKeConnPacket e);
}
