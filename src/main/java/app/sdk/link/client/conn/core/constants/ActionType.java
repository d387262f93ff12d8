package app.sdk.link.client.conn.core.constants;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The cmd field. Shared by the client and the server stand-in.
 */
public final class ActionType {
    public static final UInt16 handshake = UInt16.of(0x4003);
    public static final UInt16 LOGIN = UInt16.of(0x4004);
    public static final UInt16 heartbeat = UInt16.of(0x0015);
    public static final UInt16 MESSAGE = UInt16.of(0x4005);
    public static final UInt16 PUSH = UInt16.of(0x4011);
    public static final UInt16 PUSH_ACK = UInt16.of(0x4012);
    public static final UInt16 PUSH_ACK_RESPONSE = UInt16.of(0x4013);
    public static final UInt16 SUBSCRIBE = UInt16.of(0x4020);
    public static final UInt16 LIVE_ID = UInt16.of(0x4C04);
    public static final UInt16 COMMON = UInt16.of(0xB002);

    /** The handshake travels in the clear; its reply is decrypted with the random key by the handshake itself. */
    public static final Set<UInt16> NO_ENCRYPT = set(handshake);
    public static final Set<UInt16> NO_DECRYPT = set(handshake);
    public static final Set<UInt16> NO_UNZIP = set(handshake);

    private static Set<UInt16> set(UInt16... cmds) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(cmds)));
    }
}
