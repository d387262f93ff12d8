package app.sdk.link.client.conn.core.constants;

import com.wellara.luban.comm.conn.core.uint.UInt16;

/**
 * The rescode field. Shared by the client and the server stand-in.
 */
public final class ResultCodes {
    public static final UInt16 SUCCESS = UInt16.of(0);
    /** Login again with "is_reload": true. */
    public static final UInt16 RELOAD = UInt16.of(113);
    /** The body carries a new RSA public key (randomKey-encrypted); handshake again. */
    public static final UInt16 rsaKeyExpired = UInt16.of(114);
    public static final UInt16 serverReboot = UInt16.of(115);
    /** The session key expired; handshake again. */
    public static final UInt16 rc4Expired = UInt16.of(116);
}
