/*
 * Makes TCP channels for the connection layer. The setup methods store the frame decoder and the
 * timeouts and return the factory, so calls can be chained. createChannel copies the current
 * values into a new Bootstrap and TcpChannel, so a later change reaches only channels made after
 * it.
 */
package conn.tcp;

import com.wellara.luban.comm.conn.channel.factory.InKeChannelFactory;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.net.channel.core.Channel2;
import conn.tcp.channel.RandomIdSocketChannel;
import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.DefaultThreadFactory;
import packet.FrameDecoder;

/**
 * The "tcp" channels: netty over one shared event loop group.
 */
public class TcpChannelFactory<T> implements InKeChannelFactory<T> {
    /**
     * Static, so every factory instance shares it; group() creates it on first use.
     */
    private static NioEventLoopGroup group;

    private volatile FrameDecoder frameDecoder;
    /**
     * Defaults in ms are 10 s connect, 30 s read and 15 s write; volatile so a value set on one
     * thread is seen by createChannel on another.
     */
    private volatile int connectTimeoutMs = 10000;
    private volatile long readTimeoutMs = 30000;
    private volatile long writeTimeoutMs = 15000;

    @Override
    public String getType() {
        return "tcp";
    }

    @Override
    public InKeChannelFactory<T> setupFrameProtocol(FrameDecoder frameDecoder) {
        this.frameDecoder = frameDecoder;
        return this;
    }

    @Override
    public InKeChannelFactory<T> setupConnectTimeout(int connectTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        return this;
    }

    @Override
    public InKeChannelFactory<T> setupReadTimeout(long readTimeoutMs) {
        this.readTimeoutMs = readTimeoutMs;
        return this;
    }

    @Override
    public InKeChannelFactory<T> setupWriteTimeout(long writeTimeoutMs) {
        this.writeTimeoutMs = writeTimeoutMs;
        return this;
    }

    @Override
    public Channel2<T> createChannel(ConnSocketAddress address) {
        Bootstrap bootstrap = new Bootstrap()
                .group(group())
                .channel(RandomIdSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutMs);
        TcpChannel<T> channel = new TcpChannel<>(bootstrap, address);
        // Null until setupFrameProtocol has been called.
        channel.setProtocol(frameDecoder);
        channel.setReadTimeout(readTimeoutMs);
        channel.setWriteTimeout(writeTimeoutMs);
        return channel;
    }

    private static synchronized NioEventLoopGroup group() {
        if (group == null) {
            // Two event loop threads serve all channels, and the thread factory marks them as
            // daemons, so they don't keep the JVM alive.
            group = new NioEventLoopGroup(2, new DefaultThreadFactory("inke-tcp", true));
        }
        return group;
    }
}
