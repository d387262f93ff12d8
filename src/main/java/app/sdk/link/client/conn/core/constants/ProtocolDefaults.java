package app.sdk.link.client.conn.core.constants;

import com.wellara.luban.comm.conn.core.uint.UInt16;

/**
 * The protocol version written in every packet.
 */
public final class ProtocolDefaults {
    public static final UInt16 VERSION = UInt16.of(3);
    public static final UInt16 DEFAULT_SEQUENCE = VERSION;
}
