/*
 * Immutable record of a failed body decryption, built by DecryptHandler with the cause, the
 * packet, the channel type, and the remote ip and port as strings.
 */
package g.t.m.a.c.d.b0.k.event;

import packet.InKeConnPacket;

/**
 * Body 解密异常
 */
public class DecryptFailEvent {

    public final Throwable cause;
    public final InKeConnPacket msg;
    public final String type;

    public final String ip;
    public final String port;

    public DecryptFailEvent(Throwable cause, InKeConnPacket msg, String type, String ip, String port) {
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
        return "DecryptFailEvent{" +
                "cause=" + cause +
                ", msg=" + msg +
                ", type='" + type + '\'' +
                '}';
    }
}
