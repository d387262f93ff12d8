/*
 * Carries the channel type and the exception raised while handling an RSA-key-expired reply, for
 * delivery as a user event.
 */
package app.conn.handshake.event;

// 握手错误的回调事件
public class HandshakeErrorEvent {

    public final String type;
    public final Exception exception;

    public HandshakeErrorEvent(
        String type, Exception exp) {
        this.type = type;
        this.exception = exp;
    }

    @Override
    public String toString() {
        return "HandshakeErrorEvent" + "{" +
            "type='" + type + '\'' +
            ", exp=" + exception +
            '}';
    }
}
