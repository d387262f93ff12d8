/*
 * Works out where one complete packet ends in a stream buffer without consuming any bytes. It
 * reads the body length at a fixed offset, and when the first byte's header bit is set it also
 * reads a header length placed after the body. getFrameLength returns -1 until enough bytes are
 * present, so the caller can wait for more data and retry. Reads use absolute indexes from the
 * buffer's position, and the byte order is forced to big-endian for them and restored afterward.
 */
package packet;

import com.wellara.luban.comm.conn.core.InkeConnException;

import app.sdk.link.client.conn.core.constants.BusinessType;
import app.sdk.link.client.conn.core.util.bytes.ByteReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LengthFieldFrameDecoder implements FrameDecoder {
    public final int lengthFieldOffset;
    public final int lengthFieldLength;
    public final int lengthAdjustFieldLength;

    public LengthFieldFrameDecoder() {
        // Defaults: 18 bytes precede a 2-byte body length field, and the header length field is 4
        // bytes.
        this(18, 2, 4);
    }

    public LengthFieldFrameDecoder(int lengthFieldOffset, int lengthFieldLength, int lengthAdjustFieldLength) {
        this.lengthFieldOffset = lengthFieldOffset;
        this.lengthFieldLength = lengthFieldLength;
        this.lengthAdjustFieldLength = lengthAdjustFieldLength;
    }

    // Frame: fixed part, body length field and body, then an optional header length field and header.
    @Override
    public int getFrameLength(ByteBuffer buffer) {
        ByteOrder order = buffer.order();
        buffer.order(ByteOrder.BIG_ENDIAN);
        try {
        int offset = buffer.position();
        if (buffer.remaining() < 1) {
            return -1;
        }
        // Only the first byte is needed to decide whether a header length follows.
        boolean hasHeadLen = hasExtraLength(buffer, offset);
        if (buffer.remaining() < this.lengthFieldOffset + this.lengthFieldLength) {
            return -1;
        }
        // With the defaults, a body length of 10 gives 18 + 2 + 10 = 30 bytes up to the end of the
        // body.
        int len = this.lengthFieldOffset + this.lengthFieldLength + readLength(buffer, offset + this.lengthFieldOffset, this.lengthFieldLength);
        if (hasHeadLen) {
            if (buffer.remaining() < len + this.lengthAdjustFieldLength) {
                return -1;
            }
            // len is relative to offset, so the header length is read at offset + len. A header
            // length of 5 turns 30 into 30 + 4 + 5 = 39.
            len += this.lengthAdjustFieldLength + readLength(buffer, len + offset, this.lengthAdjustFieldLength);
        }
        // Confirms the whole frame, including any header, is buffered before its length is
        // reported.
        if (buffer.remaining() < len) {
            return -1;
        }
        return len;
        } finally {
            buffer.order(order);
        }
    }

    /**
     * Reads the mark byte at an absolute index, so the position does not move.
     */
    public final boolean hasExtraLength(ByteBuffer in, int offset) {
        byte mark = in.get(offset);
        return BusinessType.hasHeader(mark);
    }

    /**
     * Reads a length field of 1, 2, 3, 4 or 8 bytes at an absolute index through ByteReader or
     * getLong. Any other size throws InkeConnException.
     */
    public final int readLength(ByteBuffer in, int offset, int length) {
        long actualLength;
        switch (length) {
            case 1:
                actualLength = ByteReader.readUInt8(in, offset);
                break;
            case 2:
                actualLength = ByteReader.readUInt16(in, offset);
                break;
            case 3:
                actualLength = ByteReader.readUInt24(in, offset);
                break;
            case 4:
                actualLength = ByteReader.readUInt32(in, offset);
                break;
            case 8:
                actualLength = in.getLong(offset);
                break;
            default:
                throw new InkeConnException(
                        "DecoderException: unsupported lengthFieldLength: " + this.lengthFieldLength +
                                " (expected: 1, 2, 3, 4, or 8)");
        }
        // The cap keeps the cast to int from overflowing; larger values throw InkeConnException.
        if (actualLength > 2147483647L) {
            throw new InkeConnException("CorruptedFrameException: too long len: " + actualLength + ", exceed2147483647");
        }
        return (int) actualLength;
    }
}
