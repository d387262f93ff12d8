/*
 * Opens a single TCP connection to a fixed address through a Netty Bootstrap and converts between
 * messages of type T and byte frames. connect installs a pipeline on the bootstrap: write timeout,
 * frame decoder, read timeout, then NettyInboundHandler. It then starts an asynchronous connect
 * whose listener stores the new Channel and reports success, cancellation or error. Outbound,
 * deliver encodes a message through the decoder pipeline's handleOutbound and writes the frame.
 * Inbound, NettyInboundHandler passes each frame's bytes to onData, which decodes them and hands
 * results to onReceived. The connecting flag, the channel field and connectStartTime are shared
 * between the calling thread and the Netty event loop.
 */
package conn.tcp;

import android.util.Log;

import app.conn.info.AddrRecord;
import app.conn.info.ConnFailure;
import app.conn.info.ConnRecord;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.net.channel.core.AbstractChannel;
import app.net.channel.core.Channel2;
import app.net.channel.core.ChannelCallbacks;
import app.net.channel.core.callback.ErrorNotifier;
import app.net.channel.core.callback.FailureListener;
import app.net.channel.core.pipeline.ChannelPipeline2;

import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.quavatro.ingkee.logger.IKLog;

import conn.tcp.handler.decode.FrameDecoder;
import conn.tcp.handler.inbound.NettyInboundHandler;
import conn.tcp.util.ChannelUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.netty.util.concurrent.Future;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class TcpChannel<T> extends AbstractChannel<T> {

    public final ConnSocketAddress address;
    public final Bootstrap bootstrap;

    /**
     * Write timeout in milliseconds, 15 s by default; it is read when a new socket is initialized,
     * so changes apply only to channels initialized afterwards.
     */
    public long writeTimeout = 15 * 1000L;
    /**
     * Read timeout in milliseconds, 30 s by default; like writeTimeout, it is read each time a
     * socket's pipeline is built.
     */
    public long readTimeout = 30 * 1000L;

    /**
     * Per-instance number taken from the shared static counter, so the first instance gets 1 and
     * getId yields "tcp-1".
     */
    public final long sequenceNumber;
    public static final AtomicLong idSequence = new AtomicLong(0);

    /**
     * Set inside synchronized connect and cleared by the connect listener on the event loop;
     * volatile so the next connect call sees the cleared value.
     */
    public volatile boolean connecting = false;
    /**
     * Replaced only after a successful connect; readers copy it into a local so that the check and
     * the use act on the same Channel.
     */
    public volatile Channel channel;

    /**
     * Reset at each connect start; the connect listener and reportStats subtract it from now to
     * get elapsed time.
     */
    public volatile long connectStartTime = ByteUtil.now();//链接开始时间

    public TcpChannel(Bootstrap bootstrap, ConnSocketAddress address) {
        this.sequenceNumber = idSequence.incrementAndGet();
        this.bootstrap = bootstrap;
        this.address = address;
    }

    @Override
    public void close() {
        Channel c = channel;
        if (c != null) {
            ChannelUtil.closeChannel(c, getId());
        }
    }

    /**
     * Called from NettyInboundHandler.channelActive; publishes the address and the time since the
     * last connect began through notifyStateChange.
     */
    public void reportStats() {
        AddrRecord addrRecord = new AddrRecord();
        getType();
        addrRecord.time = ByteUtil.now() - connectStartTime;
        addrRecord.address = getAddress();

        notifyStateChange(addrRecord);
    }

    @Override
    public ConnSocketAddress getAddress() {
        return address;
    }

    @Override
    public String getType() {
        return "tcp";
    }

    @Override
    public String getId() {
        return getType() + "-" + sequenceNumber;
    }

    @Override
    public boolean isActive() {
        return isChannelActive(channel);
    }

    public void setReadTimeout(long readTimeout) {
        Log.i(getId(), "setupReadTimeout = " + readTimeout);
        this.readTimeout = readTimeout;
    }

    public void setWriteTimeout(long writeTimeout) {
        Log.i(getId(), "setupWriteTimeout = " + writeTimeout);
        this.writeTimeout = writeTimeout;
    }

    /**
     * Installs the initializer again on every connect; it reads the timeouts and the frame parser
     * for each new socket. Inbound bytes pass the frame decoder before the read timeout and
     * NettyInboundHandler, so those two see only whole frames.
     */
    public final Bootstrap initBootstrap(Bootstrap bootstrap) {
        return bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) {
                ChannelPipeline p = ch.pipeline();
                //写超时
                p.addLast("inke-write-timeout", new WriteTimeoutHandler(writeTimeout, TimeUnit.MILLISECONDS));

                // 解码器
                packet.FrameDecoder frameParser = getFrameParser(TcpChannel.this);
                p.addLast("inke-frame-decoder", new FrameDecoder(frameParser));

                //读超时
                p.addLast("inke-read-timeout", new ReadTimeoutHandler(readTimeout, TimeUnit.MILLISECONDS));

                //链接管理
                p.addLast("inke-watch-conn-state", new NettyInboundHandler(TcpChannel.this));
            }
        });
    }

    public final boolean isChannelActive(Channel c) {
        return c != null && c.isActive();
    }

    public final boolean isWritable(Channel c) {
        return c != null && c.isWritable();
    }

    @Override
    public synchronized Channel2.Tag connect(final Channel2.ChannelListener listener) {
        if (isActive()) {
            ChannelCallbacks.notifyError(listener, 0L
                    , new InkeConnException(getId() + ": is connected, no need reopen"));
            return new ConnectFutureResult(null);

        } else if (connecting) {
            ChannelCallbacks.notifyFailed(listener, 0L
                    , "not support open concurrently");
            return new ConnectFutureResult(null);
        }

        // 建立连接
        connecting = true;
        // Reset here so that timeCost in the listener and the time in reportStats measure this
        // attempt.
        connectStartTime = ByteUtil.now();
        try {
            // connect returns at once; the listener runs when the attempt ends and clears
            // connecting before notifying, so a connect call from the callback is not refused as
            // concurrent.
            ChannelFuture future = initBootstrap(bootstrap)
                    .connect(address.ip, address.port).addListener(result -> {

                        connecting = false;
                        long timeCost = ByteUtil.now() - connectStartTime;

                        if (result.isSuccess()) {
                            Channel c = ((ChannelFuture) result).channel();
                            Channel old = channel;
                            // A previous channel that is still active is closed before the field
                            // is replaced, so it is not left open.
                            if (old != null && old.isActive()) {
                                // 关闭以前的连接
                                ChannelUtil.closeChannel(old, getId());
                            }
                            channel = c;
                            ChannelCallbacks.notifySuccess(listener, timeCost);

                        } else if (result.isCancelled()) {

                            ChannelCallbacks.notifyFailed(listener, timeCost
                                    , "user cancel");

                        } else {

                            // The text is the cause's message, or "cancelled" or "unknown fail" as
                            // worked out by describeFuture.
                            String errorMsg = ChannelUtil.describeFuture((Future) result);
                            ChannelCallbacks.notifyError(listener, timeCost, new InkeConnException(errorMsg));
                        }
                    });

            return new ConnectFutureResult(future);

        } catch (Exception ee) {
            connecting = false;
            long timeCost = ByteUtil.now() - connectStartTime;
            ChannelCallbacks.notifyError(listener, timeCost, new InkeConnException(ee));
            return new ConnectFutureResult(null);
        }
    }

    /**
     * Called from NettyInboundHandler.channelInactive on every disconnect: code 0 with "inactive"
     * after a plain close, or 1000 with the exception text after an error; published through
     * notifyEvent.
     */
    public void reportError(int resultCode, String resultDesc) {
        // 异常，发送统计
        ConnRecord record = new ConnRecord();
        getType();
        record.address = getAddress();
        record.message = resultDesc;
        record.code = resultCode;

        notifyEvent(record);
    }

    /**
     * Called only when the inbound handler recorded an exception before the channel went inactive;
     * message holds the channel type and cause holds the exception, published through
     * notifyBroken.
     */
    public void reportException(int code, Throwable ex) {
        //发送异常统计
        ConnFailure connFailure = new ConnFailure();
        connFailure.message = getType();
        connFailure.code = code;
        connFailure.address = getAddress();
        connFailure.cause = ex;

        notifyBroken(connFailure);
    }

    //--------------------------- 协议编码

    @Override
    public void deliver(T msg, final FailureListener failListener) {

        // An inactive or unwritable channel fails with code 2002 before any encoding. When the
        // pipeline is null or returns a null frame, the message is only logged and failListener
        // gets no callback.
        Channel c = channel;
        if (!isChannelActive(c)) {
            ErrorNotifier.notifyFailed(failListener, 2002, "connect is not active");

        } else if (!isWritable(c)) {
            ErrorNotifier.notifyFailed(failListener, 2002, "connect is not writeable");

        } else {
            ChannelPipeline2<byte[], T> pipeline = this.decoder;
            if (pipeline != null) {
                byte[] frame = pipeline.handleOutbound(this, msg);
                if (frame != null) {
                    writeFrame(c, frame, failListener);

                } else {
                    IKLog.d("TcpChannel", "handleOutBoundData result == null, 消息被拦截");
                }

            } else {
                IKLog.d("TcpChannel", "pipeline == null");
            }
        }
    }

    /**
     * wrappedBuffer shares the array without copying, so frame must not change until the write
     * completes. Success calls notifyComplete; a failed future gives -1 with its description; an
     * exception thrown while writing gives -2.
     */
    public final void writeFrame(Channel c, byte[] frame, final FailureListener failListener) {
        try {

            c.writeAndFlush(Unpooled.wrappedBuffer(frame)).addListener(future -> {
                        if (future.isSuccess()) {
                            ErrorNotifier.notifyComplete(failListener);
                        } else {
                            String errorDesc = ChannelUtil.describeFuture((Future<?>) future);
                            ErrorNotifier.notifyFailed(failListener, -1, errorDesc);
                        }
                    }
            );

        } catch (Exception e) {
            ErrorNotifier.notifyFailed(failListener, -2, e.toString());
        }
    }

    /**
     * Receives one frame's bytes from NettyInboundHandler; a null decode result, or a null
     * pipeline, drops the data silently.
     */
    public void onData(byte[] data) {
        ChannelPipeline2<byte[], T> pipeline = decoder;
        if (pipeline != null) {
            T item = pipeline.handleInbound(this, data);
            if (item != null) {
                onReceived(item);
            }
        }
    }

    public static long getReadTimeout(TcpChannel channel) {
        return channel.readTimeout;
    }

    /**
     * Returns the protocol field that AbstractChannel holds; called when each new socket's
     * pipeline is built.
     */
    public static packet.FrameDecoder getFrameParser(TcpChannel channel) {
        return channel.protocol;
    }

    public static long getWriteTimeout(TcpChannel channel) {
        return channel.writeTimeout;
    }
}
