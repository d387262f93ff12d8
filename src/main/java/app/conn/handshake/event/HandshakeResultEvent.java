/*
 * Immutable record of one handshake outcome, built by HandshakeTask for both success and failure
 * paths.
 */
package app.conn.handshake.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.uint.UInt16;

// 握手结果的回调事件
public final class HandshakeResultEvent {

    /**
     * true events go to ConnChannel.onHandshakeResult (then login), false ones to notifyHandshakeResult.
     */
    public final boolean success;     // 是否成功
    public final UInt16 resCode;  // 响应码
    /**
     * Difference of two ByteUtil.now() readings: from the start of the latest handshake attempt to
     * the result.
     */
    public final long cost;           // 花费的总时间

    public final String type;         // 连接器类型
    public final long uid;            // 用户Id
    public final String detail;       // 详情内容
    /**
     * Channel address read when the result was built.
     */
    public final ConnSocketAddress address;

    /**
     * Arguments are stored as given with no checks; a null resCode, type or address is kept, and
     * toString prints it as "null".
     */
    public HandshakeResultEvent(
        boolean success, UInt16 resCode, long cost,
        String type, long uid, String detail,
        ConnSocketAddress address
    ) {
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
        this.type = type;
        this.uid = uid;
        this.detail = detail;
        this.address = address;
    }

    @Override
    public String toString() {
        return "HandshakeResultEvent" + "{" +
            "success=" + success +
            ", resCode=" + resCode +
            ", cost=" + cost +
            ", type='" + type + '\'' +
            ", uid=" + uid +
            ", detail='" + detail + '\'' +
            ", address='" + address + '\'' +
            '}';
    }
}
