/*
 * Result of one action: the action code, a success flag, a response code, the cost, and the host
 * and port as strings. The subscribe id and type come from BaseSubscribeEvent. All of its own
 * fields are final, and toString prints every field, quoting the string ones.
 */
package subscribe.event;

import com.wellara.luban.comm.conn.core.uint.UInt16;

public class SubscribeResultEvent extends BaseSubscribeEvent {
    public final UInt16 action;
    public final boolean success;
    public final UInt16 resCode;
    public final long cost;
    public final String host;
    public final String port;

    /**
     * The subscribe id and type come after cost in the argument list and are passed to the
     * superclass.
     */
    public SubscribeResultEvent(UInt16 action, boolean success, UInt16 resCode, long cost, String subscribeID, String type, String host, String port) {
        super(subscribeID, type);
        this.action = action;
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return "SubscribeResultEvent{" +
                "subscribeID='" + subscribeID + '\'' +
                ", type='" + type + '\'' +
                ", action=" + action +
                ", success=" + success +
                ", resCode=" + resCode +
                ", cost=" + cost +
                ", host='" + host + '\'' +
                ", port='" + port + '\'' +
                '}';
    }
}
