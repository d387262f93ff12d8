package app.sdk.link.client.conn.core.types;

import java.nio.ByteBuffer;

/**
 * An unsigned 32-bit field of the wire header (uid, session, header length), big-endian.
 */
public final class ConnectionConfig {
    public final int length;

    private ConnectionConfig(int value) {
        this.length = value;
    }

    public static ConnectionConfig of(long value) {
        return new ConnectionConfig((int) value);
    }

    /** The uid field: the low 32 bits of the user id. */
    public static ConnectionConfig toUid(long uid) {
        return of(uid);
    }

    public static ConnectionConfig read(ByteBuffer buffer) {
        return new ConnectionConfig(buffer.getInt());
    }

    public void write(ByteBuffer buffer) {
        buffer.putInt(length);
    }

    public long unsignedValue() {
        return length & 0xFFFFFFFFL;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConnectionConfig && ((ConnectionConfig) o).length == length;
    }

    @Override
    public int hashCode() {
        return length;
    }

    @Override
    public String toString() {
        return String.valueOf(unsignedValue());
    }
}
