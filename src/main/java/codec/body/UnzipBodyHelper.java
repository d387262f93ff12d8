/*
 * Replaces a packet's body with its gzip-decompressed form, returning the packet untouched when
 * the body is empty or its cmd is in ActionType.NO_UNZIP. Decompression errors are logged and
 * rethrown.
 */
package codec.body;

import app.sdk.link.client.conn.core.constants.ActionType;
import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.util.Gzip;
import app.sdk.link.client.conn.core.util.Logger;
import app.sdk.link.client.conn.core.util.ByteUtil;

public class UnzipBodyHelper {
    public InKeConnPacket unzip(InKeConnPacket packet) throws Exception {
        byte[] body = packet.getBody();
        if (ByteUtil.isEmpty(body)) {
            return packet;
        }
        if (ActionType.NO_UNZIP.contains(packet.cmd)) {
            return packet;
        }
        try {
            packet.setBody(Gzip.decompress(body), true);
        } catch (Exception e) {
            Logger.error("UnzipBodyHelper", "unzip failed", e);
            throw e;
        }
        return packet;
    }
}
