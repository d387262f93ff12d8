/*
 * Applies a caller-supplied byte transform to a packet's outgoing body in place. Packets whose cmd
 * is in ActionType.NO_ENCRYPT, or whose body is empty, pass through unchanged. The file also
 * declares a small event type that carries a failure cause, the packet and a type label.
 */
package codec.body;

import app.sdk.link.client.conn.core.constants.ActionType;
import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;

import java.util.function.Function;

public class EncryptBodyHelper {

    public final Function<byte[], byte[]> cipher;

    public EncryptBodyHelper(Function<byte[], byte[]> cipher) {
        this.cipher = cipher;
    }

    /**
     * Mutates and returns the same packet. Cipher errors are logged and rethrown, so the caller sees
     * the failure and the body is never sent unencrypted.
     */
    public InKeConnPacket encrypt(InKeConnPacket packet) throws Exception {
        // Unlike the decrypt helper, the cmd exclusion is checked before the body is read.
        if (ActionType.NO_ENCRYPT.contains(packet.cmd)) {
            return packet;
        }
        byte[] body = packet.getBody();
        if (ByteUtil.isEmpty(body)) {
            return packet;
        }
        try {
            // The true flag makes setBody try to parse the transformed bytes as JSON; parse
            // failures are ignored, so bodyJson may keep its old value.
            packet.setBody(cipher.apply(body), true);
        } catch (Exception e) {
            Logger.error("EncryptBodyHelper", "encrypt", e);
            throw e;
        }
        return packet;
    }

    /**
     * Holds a throwable, a packet and a type label, with only a toString defined here.
     */
    public static class EncryptFailEvent {
        public final Throwable cause;
        public final InKeConnPacket packet;
        public final String type;

        public EncryptFailEvent(Throwable th, InKeConnPacket msg, String type) {
            this.cause = th;
            this.packet = msg;
            this.type = type;
        }

        @Override
        public String toString() {
            return "EncryptFailEvent{cause=" + this.cause + ", msg=" + this.packet + ", type='" + this.type + "'}";
        }
    }
}
