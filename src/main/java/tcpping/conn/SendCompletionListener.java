/*
 * Carries the state of one write (the connection, the start time, the message and the caller's
 * callback) from sendMessage to the point where Netty completes the write future. It then hands
 * all of it to TcpPingConnection.onSendComplete, which computes the cost and chooses between
 * success and failure.
 */
package tcpping.conn;

import app.tcp.message.ResultCallback;
import tcpping.protocol.TcpProtocol;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

public final class SendCompletionListener implements ChannelFutureListener {
    private final TcpPingConnection connection;
    private final long startTime;
    private final TcpProtocol message;
    private final ResultCallback callback;

    public SendCompletionListener(TcpPingConnection connection, long startTime, TcpProtocol message, ResultCallback callback) {
        this.connection = connection;
        this.startTime = startTime;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public final void operationComplete(ChannelFuture future) throws Exception {
        // This listener is only added to the ChannelFuture returned by writeAndFlush in
        // sendMessage.
        connection.onSendComplete(startTime, message, callback, future);
    }
}
