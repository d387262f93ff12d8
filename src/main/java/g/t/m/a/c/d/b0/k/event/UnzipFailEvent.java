/*
 * Immutable record of a failed body decompression, built by UnzipHandler with the cause, the
 * packet, the channel type, and the remote ip and port as strings.
 */
package g.t.m.a.c.d.b0.k.event;

import packet.InKeConnPacket;

/**
 * Body 解压异常
 */
public class UnzipFailEvent {

    /**
     * Declared as Exception, which is narrower than the Throwable that DecryptFailEvent holds.
     */
    public final Exception cause;
    public final InKeConnPacket msg;
    public final String type;

    public final String ip;
    public final String port;

    public UnzipFailEvent(Exception cause, InKeConnPacket msg, String type, String ip, String port) {
        this.cause = cause;
        this.msg = msg;
        this.type = type;
        this.ip = ip;
        this.port = port;
    }

    /**
     * Only cause, msg and type are printed; ip and port are left out.
     */
    @Override
    public String toString() {
        return "UnzipFailedEvent{" +
                "cause=" + cause +
                ", msg=" + msg +
                ", type='" + type + '\'' +
                '}';
    }
}
