/*
 * Timeout event for unsubscribe, the same as the subscribe one except that it passes code 3 to
 * TimeoutEvent; toString prints the inherited code, cost, type and address.
 */
package subscribe.event;

import app.timer.TimeoutEvent;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

/**
 * unsubscribe 超时
 */
public class UnsubscribeTimeoutEvent extends TimeoutEvent {

    public UnsubscribeTimeoutEvent(long cost, String type, ConnSocketAddress address) {
        super(3, cost, type, address);
    }

    @Override
    public String toString() {
        return "UnsubscribeTimeoutEvent{" +
                "code=" + code +
                ", cost=" + cost +
                ", type='" + type + '\'' +
                ", address=" + address +
                '}';
    }
}
