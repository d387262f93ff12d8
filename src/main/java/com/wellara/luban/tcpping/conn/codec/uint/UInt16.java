/*
 * Holds a 16-bit frame field as an int. valueOf rejects values outside 0..65535 instead of
 * wrapping them, and reads and writes go through netty's ByteBuf as two big-endian bytes.
 */
package com.wellara.luban.tcpping.conn.codec.uint;

import io.netty.buffer.ByteBuf;

/**
 * An unsigned 16-bit field of the tcp-ping frame (0..65535), big-endian on the wire; equal by value.
 */
public final class UInt16 {
    private final int value;

    private UInt16(int value) {
        this.value = value;
    }

    public static UInt16 valueOf(int value) {
        if (value < 0 || value > 0xFFFF) {
            throw new IllegalArgumentException("not a uint16: " + value);
        }
        return new UInt16(value);
    }

    public static UInt16 readFrom(ByteBuf buf) {
        // readUnsignedShort already yields 0..65535, so no range check is needed here.
        return new UInt16(buf.readUnsignedShort());
    }

    public int intValue() {
        return value;
    }

    public void writeTo(ByteBuf buf) {
        // writeShort keeps the low 16 bits, which hold the whole value because it is in range.
        buf.writeShort(value);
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
