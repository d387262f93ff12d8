/*
 * Records one cancelled connect attempt, with its type, address, a text cause and how long it ran,
 * and stamps it with the wall-clock time at construction; toString formats it for logs.
 */
package app.conn.strategy.parallel.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public class ConnectCancel {

    public final String type;
    public final ConnSocketAddress address;
    public final String cause;
    public final long cost;
    public final long cancelTime;

    public ConnectCancel(String type, ConnSocketAddress address, String cause, long cost) {
        this.type = type;
        this.address = address;
        this.cost = cost;
        this.cause = cause;
        cancelTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "ConnectCancel( type='" + type + "', address=" + address + ", cause='" + cause + "', cost=" + cost + ", cancelTime=" + cancelTime + " )";
    }
}
