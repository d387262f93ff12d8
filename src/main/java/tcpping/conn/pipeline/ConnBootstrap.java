/*
 * Builds a Netty client Bootstrap that runs on a one-thread NIO event loop with keep-alive,
 * no-delay and a configured connect timeout, and installs the same handler chain on every channel
 * it creates. When a channel registers, the initializer calls setupPipeline, which forwards to
 * addHandlers on this instance. Encryption and decryption ask the cipher supplier once per
 * message. Both dedup handlers are given this instance's recentIds, built with 2000, so every
 * channel from one ConnBootstrap shares that one set of seen message ids.
 */
package tcpping.conn.pipeline;

import tcpping.handler.message.body.BodyDecoder;
import tcpping.handler.decode.DecryptDecoder;
import tcpping.handler.decode.FrameDecoder;
import tcpping.handler.encode.EncryptEncoder;
import tcpping.handler.encode.FrameEncoder;
import tcpping.conn.handler.unique.RecentMsgIds;
import tcpping.conn.handler.unique.UniqueInboundHandler;
import tcpping.conn.handler.unique.UniqueOutboundHandler;
import app.tcp.ping.client.core.util.cipher.CipherAlgo;
import app.tcp.config.TcpPingConfig;
import app.tcp.listener.ConnEventHandler;
import app.tcp.listener.MessageListenerGroup;
import app.tcp.listener.StateListenerGroup;
import app.tcp.listener.ThrowableListenerGroup;
import java.util.function.Supplier;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.util.concurrent.TimeUnit;

//这个类的作用是构建出socket, 然后对其进行相关的初始化
public class ConnBootstrap {

    /**
     * 保存已处理的消息id
     */
    public final RecentMsgIds recentIds = new RecentMsgIds(2000);

    public ConnBootstrap() {

    }

    /**
     * Static entry used by the channel initializer; it only forwards to the given instance's
     * addHandlers, so the handlers bind to that instance's recentIds.
     */
    public static void setupPipeline(ConnBootstrap bootstrap, ChannelPipeline pipeline, TcpPingConfig config, StateListenerGroup stateListeners, MessageListenerGroup messageListeners, ThrowableListenerGroup errorListeners, Supplier<CipherAlgo> cipherSink) {
        bootstrap.addHandlers(pipeline, config, stateListeners, messageListeners, errorListeners, cipherSink);
    }

    /**
     * 构建bootstrap实例
     */
    public Bootstrap createBootstrap(final TcpPingConfig config, final StateListenerGroup stateListeners, final MessageListenerGroup messageListeners, final ThrowableListenerGroup errorListeners, final Supplier<CipherAlgo> cipherSink) {
        final Bootstrap bootstrap = new Bootstrap();

        Boolean enabled = true;
        // One event-loop thread carries all I/O for channels from this bootstrap, and each
        // createBootstrap call makes a new group.
        bootstrap.group(new NioEventLoopGroup(1));
        bootstrap.option(ChannelOption.SO_KEEPALIVE, enabled);
        bootstrap.option(ChannelOption.TCP_NODELAY, enabled);
        // The connect timeout is taken from config as milliseconds, as the option name requires.
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, config.getConnectTimeout());
        bootstrap.channel(NioSocketChannel.class);
        //ChannelInitializer会在pipeline中添加其它ChannelHandler、会在ChannelRegistered事件发生的时候删除自己
        //所以我们在initChannel方法中构造handler, 将之添加进去
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {

            @Override
            public void initChannel(SocketChannel ch) {
                ChannelPipeline pipeline = ch.pipeline();
                // ConnBootstrap.this passes the enclosing instance rather than a new one, which is
                // what lets every channel's pipeline share its recentIds.
                setupPipeline(ConnBootstrap.this, pipeline, config, stateListeners, messageListeners, errorListeners, cipherSink);
            }
        });
        return bootstrap;
    }

    /**
     * The supplier is queried on each message, so a cipher set or replaced after the connection
     * opens applies from the next frame on; while it returns null the bytes pass through
     * unchanged.
     */
    public final byte[] encrypt(byte[] origin, Supplier<CipherAlgo> cipherSink) {
        final CipherAlgo cipher = cipherSink.get();
        return cipher != null ? cipher.encrypt(origin) : origin;
    }

    /**
     * Mirrors encrypt: a null cipher from the supplier returns the received bytes as they are.
     */
    public final byte[] decrypt(byte[] bytes, Supplier<CipherAlgo> cipherSink) {
        final CipherAlgo cipher = cipherSink.get();
        return cipher != null ? cipher.decrypt(bytes) : bytes;
    }

    /**
     * Netty runs outbound handlers from the tail back toward the head, so a written message meets
     * the encrypt step before the reliability and frame encoders and the write timeout. Inbound
     * bytes run head to tail: frame decode, body decode, decrypt, dedup, then state listeners.
     * Moving a handler changes what form of data it sees. The write timeout is fixed at 5 seconds,
     * while the read timeout takes its seconds from config.getRetryCount().
     */
    public final void addHandlers(ChannelPipeline pipeline, TcpPingConfig config, StateListenerGroup stateListeners, MessageListenerGroup messageListeners, ThrowableListenerGroup errorListeners, Supplier<CipherAlgo> cipherSink) {

        //参数为 超时时间, 时间单位
        pipeline.addLast("inke-write-timeout", new WriteTimeoutHandler(5, TimeUnit.SECONDS));
        //发送组成frame
        pipeline.addLast("inke-Encoder", new FrameEncoder());
        //可靠性支持
        pipeline.addLast("reliable-support", new UniqueOutboundHandler(recentIds));
        //加密
        pipeline.addLast("inke-encrypt", new EncryptEncoder(it -> encrypt(it, cipherSink)));
        //Frame解码
        pipeline.addLast("inke-Decoder", new FrameDecoder(false));
        //Body解码
        pipeline.addLast("inke-decode-body", new BodyDecoder());
        //Body解密
        pipeline.addLast("inke-decrypt", new DecryptDecoder(it -> decrypt(it, cipherSink)));
        //接收去重
        pipeline.addLast("unique-msg", new UniqueInboundHandler(recentIds));
        //watch conn state
        pipeline.addLast("inke-watch-conn-state", new ConnEventHandler(stateListeners, messageListeners, errorListeners));
        //read timeout idle
        pipeline.addLast("inke-read-timeout", new ReadTimeoutHandler(config.getRetryCount(), TimeUnit.SECONDS));
    }

}
