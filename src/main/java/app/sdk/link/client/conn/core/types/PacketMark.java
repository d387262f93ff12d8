/*
 * Wraps a single header byte as an unsigned value from 0 to 255. It is read and written at the
 * buffer's current position and compared by value.
 */
package app.sdk.link.client.conn.core.types;

import java.nio.ByteBuffer;

/**
 * A one-byte field of the wire header (mark, basic flag, rsa key id).
 */
public final class PacketMark {
    private final int value;

    private PacketMark(int value) {
        // Masking keeps only the low 8 bits: of(0x189) and a read byte of -119 both store 137.
        this.value = value & 0xFF;
    }

    public static PacketMark of(int value) {
        return new PacketMark(value);
    }

    public static PacketMark read(ByteBuffer buffer) {
        return new PacketMark(buffer.get());
    }

    public void write(ByteBuffer buffer) {
        // Casting back to byte writes the same 8 bits, so a value that is read and then written
        // round-trips unchanged.
        buffer.put((byte) value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PacketMark && ((PacketMark) o).value == value;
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
