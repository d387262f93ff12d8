package app.sdk.link.client.conn.core.constants;

import app.sdk.link.client.conn.core.types.PacketMark;

/**
 * The basic (flag) byte of the wire header.
 */
public final class DefaultMarks {
    public static final PacketMark DEFAULT = PacketMark.of(0);
    public static final PacketMark BASIC = DEFAULT;
    /** On pushes that need an ack and on the client's PUSH_ACK. */
    public static final PacketMark ACK = PacketMark.of(1);
}
