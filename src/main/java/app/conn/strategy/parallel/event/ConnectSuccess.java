/*
 * Records a successful attempt with its type, address and elapsed cost, stamped with the
 * wall-clock time at construction; toString formats it for logs.
 */
package app.conn.strategy.parallel.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public class ConnectSuccess {
    public final String type;
    public final ConnSocketAddress address;
    public final long cost;
    public final long successTime;

    public ConnectSuccess(String type, ConnSocketAddress address, long cost) {
        this.type = type;
        this.address = address;
        this.cost = cost;
        this.successTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "ConnectSuccess( type='" + type + "', address=" + address + ", cost=" + cost + ", successTime=" + successTime + " )";
    }
}
