/*
 * versionCurrent (3) is the default of TcpProtocol.version; versionLegacy holds 2.
 */
package tcpping.protocol.constant;

import com.wellara.luban.tcpping.conn.codec.uint.UInt16;

public final class VersionCodes {

    public static final UInt16 versionCurrent = UInt16.valueOf(3);

    public static final UInt16 versionLegacy = UInt16.valueOf(2);
}
