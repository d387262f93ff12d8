/*
 * Signals that a handshake got no reply within the configured timeout, carrying that delay as its
 * cost.
 */
package app.conn.handshake.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.timer.TimeoutEvent;

/**
 * 握手超时事件
 *
 */
public class HandshakeTimeoutEvent extends TimeoutEvent {
    public HandshakeTimeoutEvent(long cost, String type, ConnSocketAddress address) {
        // The first superclass argument is fixed at 0 for every handshake timeout.
        super(0,cost,type, address);
    }

    @Override
    public String toString() {
        return "HandshakeTimeoutEvent{" +
            "code=" + code +
            ", cost=" + cost +
            ", type='" + type + '\'' +
            ", address=" + address +
            '}';
    }
}
