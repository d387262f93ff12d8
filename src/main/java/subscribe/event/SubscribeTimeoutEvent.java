/*
 * Timeout event for subscribe. It passes the fixed code 2, together with cost, type and address,
 * to TimeoutEvent, and toString prints those inherited fields.
 */
package subscribe.event;

import app.timer.TimeoutEvent;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

/**
 * subscribe 超时
 */
public class SubscribeTimeoutEvent extends TimeoutEvent {

    public SubscribeTimeoutEvent(long cost, String type, ConnSocketAddress address) {
        super(2, cost, type, address);
    }

    @Override
    public String toString() {
        return "SubscribeTimeoutEvent{" +
                "code=" + code +
                ", cost=" + cost +
                ", type='" + type + '\'' +
                ", address=" + address +
                '}';
    }
}
