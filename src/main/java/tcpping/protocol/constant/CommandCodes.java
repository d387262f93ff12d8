/*
 * 16-bit command constants of the same UInt16 type as TcpProtocol.cmd, each a single shared
 * instance. Since UInt16 values are objects, compare them with equals, as CommonUtil.hasOkResult
 * does for result codes.
 */
package tcpping.protocol.constant;

import com.wellara.luban.tcpping.conn.codec.uint.UInt16;

/**
 * cmd
 */
public final class CommandCodes {

    public static final UInt16 cmdConnect = UInt16.valueOf(0x4000);

    public static final UInt16 cmdDisconnect = UInt16.valueOf(0x4003);

    public static final UInt16 cmdHeartbeat = UInt16.valueOf(0x4004);

    public static final UInt16 cmdPing = UInt16.valueOf(0x4013);

    public static final UInt16 cmdAck = UInt16.valueOf(0x4002);

    public static final UInt16 cmdUpload = UInt16.valueOf(0x5003);

    public static final UInt16 cmdDownload = UInt16.valueOf(0x5004);

    public static final UInt16 cmdKeepAlive = UInt16.valueOf(0x0015);

    public static final UInt16 cmdSync = UInt16.valueOf(0x4C04);

    public static final UInt16 cmdQuery = UInt16.valueOf(0x4020);

    /**
     * 0xB002 is 45058, above the signed short maximum of 32767, so it only fits as an unsigned
     * 16-bit value.
     */
    public static final UInt16 cmdBulk = UInt16.valueOf(0xB002);

    public static final UInt16 cmdNotify = UInt16.valueOf(0x4005);

    public static final UInt16 cmdPush = UInt16.valueOf(0x4011);

    public static final UInt16 cmdRequest = UInt16.valueOf(0x4012);
}
