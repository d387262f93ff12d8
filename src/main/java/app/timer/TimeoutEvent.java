/*
 * Immutable value carrying a code, a cost, a type label and a ConnSocketAddress; toString prints
 * all four for logs.
 */
package app.timer;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public class TimeoutEvent {
    public final int code;
    public final long cost;
    public final String type;
    public final ConnSocketAddress address;

    public TimeoutEvent(int code, long cost, String type, ConnSocketAddress address) {
        this.code = code;
        this.cost = cost;
        this.type = type;
        this.address = address;
    }

    @Override
    public String toString() {
        return "TimeoutEvent{" +
                "code=" + code +
                ", cost=" + cost +
                ", type='" + type + '\'' +
                ", address=" + address +
                '}';
    }
}
