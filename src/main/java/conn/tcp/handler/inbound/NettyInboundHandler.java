/*
 * Last handler of a TcpChannel pipeline, forwarding Netty events to that channel. Each frame is
 * copied into a byte array and passed to onData, and activation reports connect statistics. An
 * exception is kept in lastError so that the later inactive event can report it. User events go on
 * through fireUserEvent.
 */
package conn.tcp.handler.inbound;

import com.quavatro.ingkee.logger.IKLog;

import conn.tcp.TcpChannel;
import conn.tcp.handler.ConnHandler;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

//为了处理读写事件回调
public class NettyInboundHandler<T> extends SimpleChannelInboundHandler<ByteBuf>
        implements ConnHandler {

    public final TcpChannel<T> tcpChannel;
    public volatile Throwable lastError = null;

    public NettyInboundHandler(TcpChannel<T> tcpChannel) {
        this.tcpChannel = tcpChannel;
    }

    //接收到服务器下发的数据
    @Override
    public void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) {
        // SimpleChannelInboundHandler releases msg after this method returns, so the bytes are
        // copied out first.
        byte[] data = new byte[msg.readableBytes()];
        msg.readBytes(data);

        tcpChannel.onData(data);
    }

    //调用connect连接成功
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        tcpChannel.reportStats();
    }

    //调用disconnect 或 close 后回调, 也可能由于网络错误断开
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        // Example: after a read timeout exception, reportException gets 1000 and reportError gets
        // 1000 with the exception text; a clean close gives 0 and "inactive".
        int resultCode = 0;

        // 异常，发送统计
        Throwable throwable = lastError;
        if (throwable != null) {
            resultCode = 1000;
            tcpChannel.reportException(resultCode, throwable);
        }

        String resultDesc = throwable != null ? throwable.toString() : "inactive";
        tcpChannel.reportError(resultCode, resultDesc);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        IKLog.w("NettyInBoundHandler", "netty exception: " + cause);

        lastError = cause;
        super.exceptionCaught(ctx, cause);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        if (evt != null) {
            tcpChannel.fireUserEvent(evt);
        }
    }
}
