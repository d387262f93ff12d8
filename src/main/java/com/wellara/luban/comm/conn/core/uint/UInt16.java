/*
 * Holds a 16-bit header field as an int in 0..65535. It reads and writes the field as two bytes
 * through a ByteBuffer, which is big-endian unless its order was changed.
 */
package com.wellara.luban.comm.conn.core.uint;

import java.nio.ByteBuffer;

/**
 * An unsigned 16-bit field of the wire header (version, cmd, seq, rescode, body length), big-endian.
 */
public final class UInt16 {
    public static final int MAX_VALUE = 0xFFFF;

    private final int value;

    private UInt16(int value) {
        // The mask keeps the low 16 bits: a short read as -1 becomes 65535, and of(65536) becomes
        // 0.
        this.value = value & MAX_VALUE;
    }

    public static UInt16 of(int value) {
        return new UInt16(value);
    }

    public static UInt16 read(ByteBuffer buffer) {
        return new UInt16(buffer.getShort());
    }

    public void write(ByteBuffer buffer) {
        buffer.putShort((short) value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UInt16 && ((UInt16) o).value == value;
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
