/*
 * Netty inbound handler that passes channel events to three listener groups. Each TcpProtocol
 * frame that is read goes first to the state listeners, then to the message listeners, and then on
 * down the pipeline. Activity, inactivity, exceptions and user events go to the Netty superclass
 * first and only then to the state group. Exceptions are also passed to the error listeners.
 */
package app.tcp.listener;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import tcpping.protocol.TcpProtocol;

public class ConnEventHandler extends SimpleChannelInboundHandler<TcpProtocol> {
    public final StateListenerGroup stateListeners;
    public final MessageListenerGroup messageListeners;
    public final ThrowableListenerGroup errorListeners;

    public ConnEventHandler(StateListenerGroup stateListeners, MessageListenerGroup messageListeners, ThrowableListenerGroup errorListeners) {
        this.stateListeners = stateListeners;
        this.messageListeners = messageListeners;
        this.errorListeners = errorListeners;
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, TcpProtocol tcpPingMsg) {
        stateListeners.onChannelRead(tcpPingMsg);
        messageListeners.onMessage(tcpPingMsg);
        // Forwarding passes the frame on to the handlers after this one, so its path does not end
        // here.
        ctx.fireChannelRead(tcpPingMsg);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        stateListeners.onChannelActive();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        stateListeners.onChannelInactive();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The superclass passes the cause on to the next handler before any listener here is told
        // of it.
        super.exceptionCaught(ctx, cause);
        stateListeners.onExceptionCaught(cause);
        errorListeners.onError(cause);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        stateListeners.onUserEvent(evt);
    }
}
