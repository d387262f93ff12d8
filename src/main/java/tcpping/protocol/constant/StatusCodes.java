/*
 * Result-code constants compared against TcpProtocol.rescode. resultSuccess and resultDefault are
 * both 0, so either one matches a freshly created protocol. The 113 to 117 codes are named only by
 * their values.
 */
package tcpping.protocol.constant;

import com.wellara.luban.tcpping.conn.codec.uint.UInt16;

/**
 * 服务端返回响应值
 */
public final class StatusCodes {

    public static final UInt16 resultSuccess = UInt16.valueOf(0);

    public static final UInt16 resultDefault = UInt16.valueOf(0);

    public static final UInt16 result113 = UInt16.valueOf(113);

    public static final UInt16 result114 = UInt16.valueOf(114);

    public static final UInt16 result115 = UInt16.valueOf(115);

    public static final UInt16 result116 = UInt16.valueOf(116);

    public static final UInt16 result117 = UInt16.valueOf(117);
}
