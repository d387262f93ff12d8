/*
 * Holds mark value 0, which TcpProtocol.basic starts with.
 */
package tcpping.protocol.constant;

import tcpping.handler.type.ProtocolMark;

public final class ProtocolMarks {

    public final static ProtocolMark defaultMark = ProtocolMark.valueOf(0);

    static {
        ProtocolMark.valueOf(1);
    }
}
