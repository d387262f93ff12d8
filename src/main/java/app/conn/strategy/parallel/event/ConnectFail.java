/*
 * Records one failed attempt for a type and address, with its throwable cause and elapsed
 * milliseconds, and stamps it with the wall-clock time at construction. Failures built before any
 * dial pass a cost of 0.
 */
package app.conn.strategy.parallel.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public class ConnectFail {

    public final String type;
    public final ConnSocketAddress address;
    public final Throwable cause;
    public final long costMillis;
    public final long failedTime;

    public ConnectFail(String type, ConnSocketAddress address, Throwable cause, long cost) {
        this.type = type;
        this.address = address;
        this.cause = cause;
        this.costMillis = cost;
        failedTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "ConnectFail( type='" + type + "', address=" + address + ", cause=" + cause + ", cost=" + costMillis + ", failedTime=" + failedTime + " )";
    }
}
