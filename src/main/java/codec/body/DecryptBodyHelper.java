/*
 * Applies a caller-supplied byte transform to a packet's body in place and returns the same
 * packet. Packets with an empty body, or whose cmd is in ActionType.NO_DECRYPT, pass through
 * untouched. When the transform throws, the error is logged and rethrown, and the body is left
 * unchanged.
 */
package codec.body;

import app.sdk.link.client.conn.core.constants.ActionType;
import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;

import java.util.function.Function;

public class DecryptBodyHelper {
    public final Function<byte[], byte[]> cipher;

    public DecryptBodyHelper(Function<byte[], byte[]> cipher) {
        this.cipher = cipher;
    }

    public InKeConnPacket decrypt(InKeConnPacket packet) throws Exception {
        byte[] body = packet.getBody();
        if (ByteUtil.isEmpty(body)) {
            return packet;
        }
        if (ActionType.NO_DECRYPT.contains(packet.cmd)) {
            return packet;
        }
        try {
            // Passing true makes setBody recompute bodyLength and try to parse the result as JSON
            // into bodyJson.
            packet.setBody(cipher.apply(body), true);
        } catch (Exception e) {
            Logger.error("DecryptBodyHelper", "r4c decrypt failed", e);
            throw e;
        }
        return packet;
    }
}
