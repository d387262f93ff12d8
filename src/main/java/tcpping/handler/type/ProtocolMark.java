/*
 * Holds one unsigned byte of a frame as an int from 0 to 255, read and written as a single byte
 * and compared, hashed and printed by that value.
 */
package tcpping.handler.type;

import io.netty.buffer.ByteBuf;

/**
 * A 1-byte field of the tcp-ping frame (mark, basic, RSA key id).
 */
public final class ProtocolMark {
    private final int value;

    private ProtocolMark(int value) {
        this.value = value;
    }

    /**
     * Only the low 8 bits are kept, so valueOf(256) equals valueOf(0) and valueOf(-1) holds 255.
     */
    public static ProtocolMark valueOf(int value) {
        return new ProtocolMark(value & 0xFF);
    }

    public static ProtocolMark readFrom(ByteBuf buf) {
        return new ProtocolMark(buf.readUnsignedByte());
    }

    public int intValue() {
        return value;
    }

    public void writeTo(ByteBuf buf) {
        buf.writeByte(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProtocolMark && ((ProtocolMark) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
