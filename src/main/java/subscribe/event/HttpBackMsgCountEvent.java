/*
 * Outcome of one HTTP backup attempt as SubscribeHandler builds it: a success flag, the number of
 * packets dispatched, an error message (empty on success) and the cost in milliseconds of elapsed
 * realtime.
 */
package subscribe.event;

public class HttpBackMsgCountEvent {
    public boolean success;
    public int msgCount;
    public String errorMsg;
    public long cost;

    public HttpBackMsgCountEvent(boolean success, int msgCount, String errorMsg, long cost) {
        this.success = success;
        this.msgCount = msgCount;
        this.errorMsg = errorMsg;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "HttpBackMsgCountEvent{" +
                "success=" + success +
                ", msgCount=" + msgCount +
                ", errorMsg='" + errorMsg + '\'' +
                ", cost=" + cost +
                '}';
    }
}
