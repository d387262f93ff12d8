/*
 * Drives one client connection through three stages (open a channel, handshake, login) and then
 * sends protocol messages over the resulting Netty channel. The constructor wires the listener
 * groups into a bootstrap that is built once. connect asks the Connector to open a channel and
 * stores it; each successful stage starts the next one, first a Handshaker and then a Login. The
 * ConnectResultCallback gets the last stage's result or the first failure. sendMessage writes
 * through the stored channel, and SendCompletionListener routes completion back into
 * onSendComplete. close stops the stages, closes the channel and shuts down the bootstrap's event
 * loop group.
 */
package tcpping.conn;

import java.util.function.Supplier;
import com.wellara.luban.tcpping.conn.codec.uint.UInt16;
import com.wellara.luban.tcpping.conn.phase.connect.exp.ConnectFailedException;

import app.tcp.config.TcpPingConfig;
import tcpping.handler.type.VarLong;
import app.tcp.listener.ConnStateListener;
import app.tcp.listener.LoggingConnStateListener;
import app.tcp.listener.MessageListener;
import app.tcp.listener.MessageListenerGroup;
import app.tcp.listener.StateListenerGroup;
import app.tcp.listener.ThrowableListenerGroup;
import app.tcp.message.ResultCallback;
import app.tcp.message.TcpPingConnMsgFactory;
import tcpping.connect.ConnectListener;
import tcpping.connect.Connector;
import tcpping.handshake.HandshakeListener;
import tcpping.handshake.Handshaker;
import tcpping.login.Login;
import tcpping.login.LoginListener;
import tcpping.conn.pipeline.ConnBootstrap;
import tcpping.protocol.TcpProtocol;
import tcpping.util.CommonUtil;
import tcpping.util.TcpLogger;
import app.tcp.ping.client.core.util.cipher.CipherAlgo;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.util.concurrent.Future;

import org.json.JSONObject;

public class TcpPingConnection {
    /**
     * Set by bindChannel from the connect callback. isConnected and sendMessage read it once per
     * call; volatile lets those reads see the latest bound channel.
     */
    public volatile Channel channel;
    public final TcpPingConfig config;
    public TcpLogger logger;
    public final Bootstrap bootstrap;

    public final StateListenerGroup handlers = new StateListenerGroup();
    public Handshaker connectTask;
    public final Connector connectionManager;
    public final MessageListenerGroup receiveListeners = new MessageListenerGroup();

    public Login heartbeatTask;
    public final ThrowableListenerGroup callbackRegistry = new ThrowableListenerGroup();
    /**
     * Set by the throwable listener registered in the constructor, each new throwable overwriting
     * the previous one.
     */
    public volatile Throwable lastError;

    public TcpPingConnMsgFactory requestFactory;

    public TcpPingConnection(TcpPingConfig config) {
        this.config = config;
        this.logger = config.logger != null ? config.logger : TcpLogger.DEFAULT_LOGGER;

        handlers.addListener(new LoggingConnStateListener(logger));
        callbackRegistry.addListener(this::setLastError);
        // Built once and reused by every connect call. The cipher supplier is handed over now,
        // even though no Handshaker exists yet.
        bootstrap = new ConnBootstrap().createBootstrap(config, handlers, receiveListeners, callbackRegistry, createSupplier());
        connectionManager = new Connector(handlers);
    }

    public void removeHandler(ConnStateListener listener) {
        handlers.removeListener(listener);
    }

    public final Supplier<CipherAlgo> createSupplier() {
        // The lambda reads connectTask when invoked, not when created. It therefore yields null
        // until startHandshake assigns a Handshaker, and that Handshaker's session afterwards. The
        // local copy keeps the null check and the getSession call on the same reference.
        return () -> {
            Handshaker connectTask = this.connectTask;
            return connectTask == null ? null : connectTask.getSession();
        };
    }

    public boolean isConnected() {
        return isActive(channel);
    }

    public void removeListener(MessageListener listener) {
        receiveListeners.removeListener(listener);
    }

    public void addHandler(ConnStateListener listener) {
        handlers.addListener(listener);
    }

    public void addListener(MessageListener listener) {
        receiveListeners.addListener(listener);
    }

    public Throwable getLastError() {
        return lastError;
    }

    public void setLastError(Throwable throwable) {
        this.lastError = throwable;
    }

    /**
     * Each stage starts only from the previous stage's success. On success the callback gets the
     * login's cost. A handshake or login failure is forwarded unchanged, while a cancelled or
     * failed channel open becomes code 2002. If already connected, onSuccess(0) is called at once
     * and nothing else changes.
     */
    public void connect(long connTime, final ConnectResultCallback callback) {
        if (isConnected()) {
            callback.onSuccess(0);
        } else {
            VarLong.check(connTime);
            // A new requestFactory replaces any earlier one before any stage starts, because
            // startHandshake hands it to the new Handshaker and send and buildMessage use it
            // afterwards.
            requestFactory = new TcpPingConnMsgFactory(config.codec, config.session, connTime);
            this.initConnection(new ConnectListener() {
                @Override
                public void onConnected(Channel channel, String host, int port, long cost) {
                    // Stored before the handshake begins, so isConnected and sendMessage already
                    // see the new channel while it runs.
                    bindChannel(TcpPingConnection.this, channel);
                    startConnectAttempt(TcpPingConnection.this, connTime, new HandshakeListener() {
                        @Override
                        public void onSuccess(long cost) {
                            startHeartbeatAttempt(TcpPingConnection.this, new LoginListener() {
                                @Override
                                public void onSuccess(long cost) {
                                    callback.onSuccess(cost);
                                }

                                @Override
                                public void onFailure(int code, Throwable throwable, long cost) {
                                    callback.onFailure(code, throwable, cost);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, Throwable throwable, long cost) {
                            callback.onFailure(code, throwable, cost);
                        }
                    });

                }

                @Override
                public void onCancelled(String host, int port, long cost) {
                    // Cancellation arrives without a throwable, so a ConnectFailedException is
                    // created to go with code 2002.
                    callback.onFailure(2002, new ConnectFailedException("Connect cancel"), cost);
                }

                @Override
                public void onFailed(Throwable th, long cost) {
                    callback.onFailure(2002, th, cost);
                }
            });
        }
    }

    //连接
    public final void initConnection(ConnectListener connectListener) {
        String host = config.host;
        int port = this.config.port;
        connectionManager.connect(bootstrap, host, port, connectListener);
    }

    //握手
    public final void startHandshake(long connTime, HandshakeListener listener) {
        // An earlier Handshaker is shut down before the field is overwritten, because close and
        // the cipher supplier only reach the one stored here.
        if (connectTask != null) {
            connectTask.shutdown();
        }

        connectTask = new Handshaker(connTime, config, this, requestFactory, handlers, listener);
        connectTask.handshake(null);
    }

    //登录
    public final void startLogin(LoginListener listener) {
        // Same replacement rule as startHandshake: the previous Login is shut down because close
        // only reaches the one held in heartbeatTask.
        if (heartbeatTask != null) {
            heartbeatTask.shutdown();
        }

        heartbeatTask = new Login(config, this, handlers, listener);
        heartbeatTask.login(null);
    }

    public void close() {
        // Fields are copied to locals first so each null check and the call after it act on the
        // same object.
        Channel channel0 = channel;
        Connector connectionManager0 = connectionManager;
        Handshaker connectTask0 = connectTask;
        Login heartbeatTask0 = heartbeatTask;
        if (heartbeatTask0 != null) {
            heartbeatTask0.shutdown();
        }
        if (connectTask0 != null) {
            connectTask0.shutdown();
        }
        if (connectionManager0 != null) {
            connectionManager0.cancel();
        }
        CommonUtil.closeChannel(channel0, "TcpPingConnectionChannel");
        // Removes every state listener, including the logging one added in the constructor.
        handlers.clearListeners();
        // After this, the bootstrap's event loop group is shutting down, so a later connect has no
        // running group to register a channel with.
        bootstrap.config().group().shutdownGracefully();
    }

    //通用发送
    public Future<Void> send(UInt16 cmd, JSONObject header, ResultCallback callback) {
        // requestFactory is assigned only by connect on an unconnected instance. Before that it is
        // null and this line throws NullPointerException.
        TcpProtocol message = requestFactory.createMessage(cmd, header);
        return sendMessage(message, callback);
    }

    public TcpProtocol buildMessage(UInt16 cmd, JSONObject header) {
        return requestFactory.createMessage(cmd, header);
    }

    /**
     * After calling onFailure, returns null in three cases: the channel is inactive (code 2002),
     * it is not writable (code 1004), or writeAndFlush throws (code -1 with the elapsed cost).
     * Otherwise it returns the write future with the completion listener attached, so callers must
     * allow for null.
     */
    public Future<Void> sendMessage(TcpProtocol message, ResultCallback callback) {
        // The volatile field is read once so the checks and the write all use the same channel.
        Channel currentChannel = this.channel;
        if (!isActive(currentChannel)) {
            callback.onFailure(2002, new Exception("channel is inactive or null"), null, 0);
            return null;
        }
        if (!currentChannel.isWritable()) {
            callback.onFailure(1004, new Exception("channel is not writable"), null, 0);
            return null;
        }
        logDebug(String.format("send outbound msg: cmd=%s, seq=%s, session=%s", message.cmd, message.seq, message.session));
        long startTime = CommonUtil.elapsedRealtime();
        try {
            ChannelFuture result = currentChannel.writeAndFlush(message);
            return result.addListener(new SendCompletionListener(this, startTime, message, callback));
        } catch (Exception e) {
            long cost = CommonUtil.elapsedRealtime() - startTime;
            logger.error("TcpPingConnectionChannel", String.format("send outbound msg fail exception: cmd=%s, seq=%s, session=%s", message.cmd, message.seq, message.session), e);
            callback.onFailure(-1, e, null, cost);
            return null;
        }
    }

    /**
     * Cost is the time since sendMessage took startTime; for example, a start of 1000 and
     * completion at 1030 give 30 in elapsedRealtime units. Cancellation is tested before success.
     * Cancelled and failed writes both report code -1 with the future's cause.
     */
    public void onSendComplete(long startTime, TcpProtocol message, ResultCallback callback, ChannelFuture result) throws Exception {
        long cost = CommonUtil.elapsedRealtime() - startTime;
        Throwable cause = result.cause();
        if (result.isCancelled()) {
            logDebug(String.format("send outbound msg cancelled: cmd=%s, seq=%s, session=%s", message.cmd, message.seq, message.session));
            callback.onFailure(-1, cause, null, cost);
        } else if (result.isSuccess()) {
            logDebug(String.format("send outbound msg success: cmd=%s, seq=%s, session=%s", message.cmd, message.seq, message.session));
            callback.onSuccess(null, cost);
        } else {
            logDebug(String.format("send outbound msg failed: cmd=%s, seq=%s, session=%s", message.cmd, message.seq, message.session));
            callback.onFailure(-1, cause, null, cost);
        }
    }

    public final boolean isActive(Channel channel) {
        // A null channel counts as inactive; a non-null one must be both active and open.
        return channel != null && channel.isActive() && channel.isOpen();
    }

    public final void logDebug(String message) {
    }

    public static Channel bindChannel(TcpPingConnection connection, Channel channel) {
        connection.channel = channel;
        return channel;
    }

    public static void startConnectAttempt(TcpPingConnection connection, long connTime, HandshakeListener listener) {
        connection.startHandshake(connTime, listener);
    }

    public static void startHeartbeatAttempt(TcpPingConnection connection, LoginListener listener) {
        connection.startLogin(listener);
    }

}
