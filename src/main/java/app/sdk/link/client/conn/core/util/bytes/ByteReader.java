/*
 * Reads unsigned integers at fixed offsets without moving the buffer's position.
 */
package app.sdk.link.client.conn.core.util.bytes;

import java.nio.ByteBuffer;

/**
 * Absolute big-endian reads of unsigned fields.
 */
public final class ByteReader {
    public static int readUInt8(ByteBuffer in, int offset) {
        return in.get(offset) & 0xFF;
    }

    public static int readUInt16(ByteBuffer in, int offset) {
        // Bytes 0x01 0x02 at the offset give 0x0102 = 258. The 8-, 16- and 24-bit reads are
        // big-endian whatever order the buffer is set to.
        return (readUInt8(in, offset) << 8) | readUInt8(in, offset + 1);
    }

    public static int readUInt24(ByteBuffer in, int offset) {
        return (readUInt8(in, offset) << 16) | readUInt16(in, offset + 1);
    }

    public static long readUInt32(ByteBuffer in, int offset) {
        // getInt follows the buffer's own byte order, which is big-endian by default. The mask
        // maps a negative int into 0..4294967295.
        return in.getInt(offset) & 0xFFFFFFFFL;
    }
}
