package tcpping.handler.type;

import io.netty.buffer.ByteBuf;

/**
 * A 4-byte unsigned field of the tcp-ping frame (uid, session, header length), big-endian on the wire.
 */
public final class VarLong {
    public static final long MAX = 0xFFFFFFFFL;

    public final int intValue;
    private final long value;

    private VarLong(long value) {
        this.value = value;
        this.intValue = (int) value;
    }

    /** Throws IllegalArgumentException for a value that does not fit 4 unsigned bytes. */
    public static void check(long value) {
        if (value < 0 || value > MAX) {
            throw new IllegalArgumentException("does not fit 4 bytes: " + value);
        }
    }

    public static VarLong valueOf(long value) {
        check(value);
        return new VarLong(value);
    }

    public static VarLong readFrom(ByteBuf buf) {
        return new VarLong(buf.readUnsignedInt());
    }

    public long longValue() {
        return value;
    }

    public void writeTo(ByteBuf buf) {
        buf.writeInt((int) value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VarLong && ((VarLong) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
