/*
 * Supplies the default value of TcpProtocol.mark and tests bit 7 of a mark value.
 */
package tcpping.protocol.constant;

import tcpping.handler.type.ProtocolMark;

public class FlagChecks {

    public final static ProtocolMark defaultMark;

    static {
        ProtocolMark.valueOf(9);
        // 9 | 128 is 137 (0x89): the low bits 9 with bit 7 set.
        defaultMark = ProtocolMark.valueOf(9 | 128);
    }

    /**
     * bit7 set
     */
    public static boolean isFlagSet(byte mark) {
        // A byte widens with sign extension: (byte) 0x89 becomes 0xFFFFFF89, and masking with 0x80
        // still yields 0x80, so this returns true.
        return ((mark & 0x80) == 0x80);
    }

    /**
     * bit7 set
     */
    public static boolean isFlagSet(int mark) {
        return ((mark & 0x80) == 0x80);
    }
}
