package app.sdk.link.client.conn.core.constants;

import app.sdk.link.client.conn.core.types.PacketMark;

/**
 * The mark byte: bit 7 says a header section (4-byte length + JSON) follows the body.
 */
public final class BusinessType {
    public static final int HEADER_BIT = 0x80;

    public static final PacketMark DEFAULT = PacketMark.of(0x89);

    public static boolean hasHeader(int mark) {
        return (mark & HEADER_BIT) != 0;
    }
}
