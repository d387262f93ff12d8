/*
 * Runs one logical connection. A connect strategy opens channels, and each channel added to the
 * StateRegistry gets a shared listener and packet receiver. State-machine steps go through one
 * single-thread executor, so they apply in the order they arrive. The steps run through connect
 * start, channel connected, handshake start and result, then login start and result. The
 * connect-end, handshake and login callbacks check the current state first, so duplicate or late
 * reports from other channels are dropped. Received packets pass a filter before they reach the
 * send-queue listeners and the state machine. Outgoing requests go through MessageSender, with
 * their results turned into ConnCallback2 calls. A failed connect queues a retry, and shutdown
 * cancels connecting, retries and timers, closes the channels and stops both executors.
 */
package app.conn;

import app.net.message.MessageFactory;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.net.channel.ChannelRegistry;
import app.base.codec.ConnParam;
import app.sdk.link.client.conn.core.types.PacketMark;
import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.constants.ProtocolDefaults;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;
import app.timer.recorder.LongRecorder;
import app.conn.address.AddressCache;
import app.conn.address.RoundRobinSelector;
import app.sdk.net.lib.conn.client.channel.ConnChannel;
import app.conn.handshake.event.HandshakeResultEvent;
import app.net.login.events.LoginResultEvent;
import g.t.m.a.c.d.b0.listener.ConnEventListener;
import g.t.m.a.c.d.b0.listener.ListenerNotifier;
import g.t.m.a.c.d.b0.state.StateRegistry;
import g.t.m.a.c.d.dispatch.EventDispatcher;
import g.t.m.a.c.d.dispatch.Listener;
import g.t.m.a.c.d.state.ConnStateListener;
import g.t.m.a.c.d.state.ConnStateManager;
import conn.filter.ReceivedMsgFilter;
import app.conn.strategy.parallel.ConnectStrategy;
import app.conn.strategy.parallel.ParallelConnectStrategy2;
import app.conn.strategy.parallel.event.ConnectCancel;
import app.conn.strategy.parallel.event.ConnectFail;
import app.conn.strategy.parallel.event.ConnectFailures;
import app.conn.strategy.parallel.event.ConnectStartEvent;
import app.conn.strategy.parallel.event.ConnectSuccess;
import app.conn.strategy.parallel.event.ConnectSuccessWithFailures;
import conn.strategy.MessageSender;
import conn.task.TaskScheduler;
import conn.task.TaskRunner;
import app.conn.strategy.timer.ConnTimer;
import app.net.channel.core.callback.FailureListener;
import app.net.channel.core.receiver.Receiver;
import app.net.channel.core.event.ChannelListenerDefaults;
import app.conn.info.AddrRecord;
import app.conn.info.ConnFailure;
import app.conn.info.ConnRecord;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class Connection {

    /**
     * MessageSender and ReceivedMsgFilter share this recorder, so outgoing and incoming packets
     * use the same one.
     */
    public final LongRecorder addrProvider;


    /**
     * Always DEFAULT_SEQUENCE; per-listener sequence numbers come from idGenerator through
     * getListenerSeq instead.
     */
    public final UInt16 sequence;
    public final MessageFactory.SequentialIdGenerator idGenerator;

    public final EventDispatcher sendQueue;            // 消息和事件监听队列
    public final ReceivedMsgFilter msgCodec;                // 消息编解码器
    public final MessageSender requestSender;          // 请求发送器
    public volatile TaskRunner retryPolicy;            // 重试策略


    public final ExecutorService executor;            // 连接事件处理的线程, 保证所有事件都在同一个线程中处理，保证状态机处理的先后顺序.
    /**
     * Written by the thread factory when the executor creates its thread, which happens on the
     * first submit. Until then it is null, so runOnExecutor queues every task.
     */
    public volatile Thread executorThread;            // executor 的线程

    public final StateRegistry channels;
    public final ConnTimer timer;
    public final ConnStateManager stateMachine;        // 连接状态管理，将连接过程的事件，都用 stateMachine 统一处理
    public final AddressCache addrPolicy;        // 对连接地址的记录
    public volatile ConnectStrategy connector;                         // 建连策略


    /**
     * Set only when connect() actually starts an attempt; a skipped connect leaves the previous
     * value in place.
     */
    public ConnParam pendingParam;

    /**
     * ChannelRegistry.requireChannel() must succeed here, because its scheduled executor drives
     * both the timer and the retry policy. State-machine steps run on this object's own single
     * thread instead. initListeners runs last, so every channel later added to channels gets the
     * per-channel listener and receiver.
     */
    public Connection(LongRecorder addrProvider, MessageFactory.SequentialIdGenerator idGenerator, AddressCache policy) {
        this.addrProvider = addrProvider;

        this.idGenerator = idGenerator;
        this.sequence = ProtocolDefaults.DEFAULT_SEQUENCE;

        this.channels = new StateRegistry();
        this.stateMachine = new ConnStateManager();
        this.sendQueue = new EventDispatcher();

        this.addrPolicy = policy;
        // The connect strategy takes its addresses from addrPolicy through a round-robin selector.
        this.connector = new ParallelConnectStrategy2(new RoundRobinSelector(this.addrPolicy));
        this.requestSender = new MessageSender(addrProvider);
        this.msgCodec = new ReceivedMsgFilter(addrProvider);

        ScheduledExecutorService channelExecutor = ChannelRegistry.requireChannel().getExecutor();
        this.executor = Executors.newSingleThreadExecutor(r -> executorThread = new Thread(r));
        this.timer = new ConnTimer(channelExecutor);
        this.retryPolicy = new TaskScheduler(channelExecutor, 400, 1.5f, 2000);

        initListeners();
    }


    /**
     * The checks run in this order: shut down, an existing active channel, then an attempt already
     * in progress. Each of these ends the call with only a log line; otherwise param is remembered
     * and a new attempt starts.
     */
    public synchronized void connect(ConnParam param) {
        if (isShutdown()) {
            Logger.warn("Connection", "has shutdown, should not connect");
            return;
        }
        if (hasActiveChannel()) {
            Logger.warn("Connection", getClass().getSimpleName() + " channel is active, no need to reconnect");
            return;
        }

        // 正在连接中
        if (isConnectingState()) {
            Logger.info("Connection", "is connecting, no need to reconnect ");
        } else {
            pendingParam = param;
            startConnect(param);
        }
    }


    /**
     * Called from onConnectFailed inside the executor task; the retry policy decides when this
     * connection is tried again.
     */
    public void retryConnect() {
        if (isShutdown()) {
            Logger.warn("Connection", "has shutdown, should not reconnect");
            return;
        }
        retryPolicy.send(this);
    }

    public void retryWithReason(String reason) {
        if (isShutdown()) {
            Logger.warn("Connection", "has shutdown, should not reconnect");
            return;
        }
        retryPolicy.sendTo(this, reason);
    }


    /**
     * Unlike connect(), this skips the active-channel and in-progress checks and hands param
     * straight to the strategy's connectType.
     */
    public synchronized void reconnectWithReason(ConnParam param, String reason) {
        if (isShutdown()) {
            Logger.warn("Connection", "has shutdown, should not reconnect: " + reason);
            return;
        }
        connector.connectType(this, param, reason);
    }

    /**
     * requestLogout and doLogout queue the same logout step; the channel listener uses doLogout
     * when no channel is left active.
     */
    public synchronized void requestLogout() {
        runOnExecutor(stateMachine::logout);
    }

    public final synchronized void doLogout() {
        runOnExecutor(stateMachine::logout);
    }

    /**
     * Reset, clear and the send-queue clear run as one executor task, so no other state step can
     * run between them.
     */
    public synchronized void destroyState() {
        runOnExecutor(() -> {
            stateMachine.reset();
            stateMachine.clear();
            sendQueue.clear();
        });
    }

    public Map<String, ConnChannel> getChannelMap() {
        return channels.activeStates();
    }

    /**
     * Under the lock, the state machine is stopped, the connect strategy, retries and timers are
     * cancelled, and the channels are closed. destroyState is queued before executor.shutdown(),
     * and shutdown() still runs tasks that were already submitted, so the reset runs before the
     * thread ends. Events submitted after that are rejected and logged by runOnExecutor.
     */
    public void shutdown() {
        synchronized (this) {
            stateMachine.stopped();
            connector.cancel();
            retryPolicy.cancel();
            timer.cancelAll();
            // Only channels from the map that clearAll() returns which are non-null and still
            // active are closed.
            ByteUtil.forEach(channels.clearAll().values(), channel -> {
                if (channel != null && channel.isActive()) {
                    channel.close();
                    Logger.info("Connection", String.format("[%s] close channel", channel.getId()));
                }
            });
        }
        // 保持在同一线程
        destroyState();
        executor.shutdown();
        // The send queue has its own executor, which is shut down as well.
        sendQueue.executor.shutdown();
    }

    // ==================== 状态监听 ====================

    public void registerListener(ConnStateListener listener) {
        stateMachine.addListener(listener);
    }

    public void unregisterListener(ConnStateListener listener) {
        stateMachine.removeListener(listener);
    }

    public UInt16 getSequence() {
        return sequence;
    }

    public ConnParam getPendingParam() {
        return pendingParam;
    }

    public LongRecorder getAddrProvider() {
        return addrProvider;
    }

    public StateRegistry getChannels() {
        return channels;
    }

    public AddressCache getAddrPolicy() {
        return addrPolicy;
    }

    /**
     * True when the registry reports at least one active channel; connect() and the channel
     * listener both rely on this.
     */
    public boolean hasActiveChannel() {
        return !channels.activeStates().isEmpty();
    }

    public boolean isConnectingState() {
        return connector.isConnecting();
    }

    /**
     * Each predicate here reads a state-machine check with a different name. isHandshaking reads
     * isStarting, isLoggingIn reads isHandshaking, isLoggedIn reads isLoginActive, isLoginPending
     * reads state.isAlive, and isLoginStarted reads isLoginPending. The channel-listener guards
     * are written against these Connection names.
     */
    public final boolean isHandshaking() {
        return stateMachine.isStarting();
    }

    public boolean isLoggingIn() {
        return stateMachine.isHandshaking();
    }

    public boolean isLoggedIn() {
        return stateMachine.isLoginActive();
    }

    public boolean isLoginPending() {
        return stateMachine.state.isAlive();
    }

    public final boolean isLoginStarted() {
        return stateMachine.isLoginPending();
    }

    public boolean isShutdown() {
        return stateMachine.isClosed();
    }

    /**
     * No packet is built here; this calls tryReconnect on each non-null active channel, and
     * ConnController.heartbeat uses it.
     */
    public void sendPing() {
        for (ConnChannel channel : channels.activeStates().values()) {
            if (channel != null && channel.isActive()) {
                channel.tryReconnect();
            }
        }
    }

    /**
     * Each call takes a new value from idGenerator.
     */
    public UInt16 getListenerSeq() {
        return idGenerator.generate();
    }

    public void addPendingSend(Listener listener) {
        sendQueue.addListener(listener);
    }

    public void removePendingSend(Listener listener) {
        sendQueue.removeListener(listener);
    }

    /**
     * The starting step is queued before connectAll is called. Channel events that connectAll
     * causes and that reach runOnExecutor from another thread therefore land behind it in the
     * executor queue.
     */
    public synchronized void startConnect(ConnParam param) {
        Logger.info("Connection", "➡️ 0. start to connect");
        runOnExecutor(stateMachine::starting);
        connector.connectAll(this, param);
    }


    /**
     * The failures reach the state machine before the retry is requested, and both happen in one
     * executor task.
     */
    public synchronized void onConnectFailed(List<ConnectFail> failures) {
        runOnExecutor(() -> {
            Logger.info("Connection", "❌ 1. connect failed, try to reconnect ...");
            stateMachine.notifyConnectFailures(failures);
            retryConnect();
        });
    }

    public synchronized void onConnectCancelled(List<ConnectCancel> events) {
        runOnExecutor(() -> {
            Logger.info("Connection", "➖ 1. connect cancelled");
            stateMachine.notifyConnectCancels(events);
        });
    }

    public synchronized void onChannelConnected(ConnectSuccess success, List<ConnectFail> failures) {
        // The timer for this connection is cancelled at once on the calling thread, before the
        // success step is queued.
        timer.cancelFor(this);
        runOnExecutor(() -> {
            Logger.info("Connection", String.format("✅ 1. connect %s (%s:%s) success, start handshake",
                    success.type, success.address.ip, success.address.port));
            stateMachine.notifyConnectSuccess(success, failures);
        });
    }

    public final synchronized void onHandshakeSuccess(HandshakeResultEvent event) {
        runOnExecutor(() -> {
            Logger.info("Connection", "✅ 3. handshake success, start login uid = " + event.uid);
            stateMachine.notifyHandshakeSuccess(event);
        });
    }

    public final synchronized void onHandshakeFailed(HandshakeResultEvent event) {
        runOnExecutor(() -> {
            Logger.info("Connection", "❌ 3. handshake failed, uid = " + event.uid);
            stateMachine.notifyHandshakeFailed(event);
        });
    }

    public final synchronized void startHandshake(long uid) {
        runOnExecutor(() -> {
            Logger.info("Connection", "➡️ 2. handshake start ===> " + " uid = " + uid);
            stateMachine.notifyHandshakeStart(uid);
        });
    }

    public final synchronized void startLogin(long uid) {
        runOnExecutor(() -> {
            Logger.info("Connection", "➡️ 4. login start ===> " + " uid = " + uid);
            stateMachine.notifyLoginStart(uid);
        });
    }

    public final synchronized void onLoginSuccess(LoginResultEvent event) {
        runOnExecutor(() -> {
            Logger.info("Connection", "✅ 5. login success, prepared for business msg. Oh Ye! uid = " + event.uid);
            stateMachine.notifyLoginSuccess(event);
        });
    }

    public final synchronized void onLoginFailed(LoginResultEvent event) {
        runOnExecutor(() -> {
            Logger.info("Connection", "❌ 5. login failed, start to retry ...");
            stateMachine.notifyLoginFailed(event);
        });
    }

    // 统一在同一线程进行用户事件处理
    public synchronized void onUserEvent(Object event) {
        runOnExecutor(() -> stateMachine.notifyUserEvent(event));
    }


    /**
     * A null encode result drops the packet. Otherwise the encoded packet goes to the send-queue
     * listeners, and the state listeners get the original msg as a packet on the current thread.
     */
    public void dispatchMessage(InKeConnPacket msg) {
        InKeConnPacket message = msgCodec.filter(msg);
        if (message != null) {
            sendQueue.dispatch(message);
            stateMachine.notifyPacket(msg);
        }
    }

    public InKeConnPacket sendRequest(UInt16 type, JSONObject json, final app.conn.ConnCallback2 listener) {
        // onComplete becomes onSuccess with null data, and onFailed becomes onFail with the error
        // code and an exception holding errText. listener is called directly, so it must be
        // non-null. The two methods below adapt results the same way.
        return requestSender.send(this, type, json, new FailureListener() {
            @Override
            public void onComplete() {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int errCode, String errText) {
                listener.onFail(errCode, new InkeConnException(errText), null);
            }
        });
    }

    public InKeConnPacket sendRequestWithBytes(UInt16 type, byte[] bytes, JSONObject json, final app.conn.ConnCallback2 listener) {
        return requestSender.send(this, type, bytes, json, new FailureListener() {
            @Override
            public void onComplete() {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int errCode, String errText) {
                listener.onFail(errCode, new InkeConnException(errText), null);
            }
        });
    }

    public InKeConnPacket sendRequestWithArray(UInt16 type, PacketMark mark, JSONArray array, String extra, final app.conn.ConnCallback2 listener) {
        return requestSender.send(this, type, mark, array, extra, new FailureListener() {
            @Override
            public void onComplete() {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int errCode, String errText) {
                listener.onFail(errCode, new InkeConnException(errText), null);
            }
        });
    }

    // ==================== Private Defines ====================

    public final void runOnExecutor(Runnable fn) {
        // On the executor's thread fn runs at once, so a step that a queued channel event starts is
        // recorded before the next event is checked. Otherwise this returns without waiting, and
        // exceptions thrown by fn stay in the returned Future, which is not kept.
        if (Thread.currentThread() == executorThread) {
            fn.run();
        } else {
            try {
                executor.submit(fn);
            } catch (RejectedExecutionException e) {
                // Reached once executor.shutdown() has run, so any state event that arrives after
                // shutdown is dropped.
                Logger.warn("Connection", "has shutdown, event dropped");
            }
        }
    }


    /**
     * One registry listener serves every channel: each added channel gets the same connListener
     * and receiver. So the state guards in connListener, not which channel sent the event, decide
     * whether an event takes effect.
     */
    public final void initListeners() {
        channels.addListener(new StateRegistry.StateListener() {

            // Packets from every channel go through dispatchMessage, and so through the one
            // filter.
            public final Receiver<InKeConnPacket> receiver = Connection.this::dispatchMessage;
            public final ConnEventListener connListener = new ConnEventListener() {
                @Override
                public void onAddressChanged(ConnSocketAddress address) {
                    // These four callbacks pass straight to ListenerNotifier with this listener
                    // and change no connection state.
                    ListenerNotifier.notifyAddressChanged(this, address);
                }

                @Override
                public void onAuthInfoChanged(ConnectCancel cancel) {
                    ListenerNotifier.notifyAuthInfoChanged(this, cancel);
                }

                @Override
                public void onStateChanged(ConnectFail status) {
                    ListenerNotifier.notifyStateChanged(this, status);
                }

                @Override
                public void onSessionChanged(ConnectSuccess success) {
                    ListenerNotifier.notifySessionChanged(this, success);
                }

                @Override
                public synchronized void onEvent(ConnRecord record) {
                    // 通道已无激活连接时，触发登出
                    if (!hasActiveChannel() && isLoginPending()) {
                        // The check runs on the calling thread, and only the logout step is
                        // queued. For example, if one of two channels reports this while the other
                        // is still active, hasActiveChannel() is true and no logout is queued.
                        Connection.this.onLogout(Connection.this);
                    }
                }


                @Override
                public synchronized void onConnectEnd(long uid, ConnSocketAddress address) {
                    // Checked on the executor, after the connect success queued before it.
                    runOnExecutor(() -> {
                        // The connection lock is held while the guard is checked, and
                        // startHandshake takes it again. This runs on the executor, so
                        // startHandshakeFor runs its step inline. If that step makes
                        // isHandshaking() true, a second channel's onConnectEnd queued behind it
                        // finds the guard false and starts no second handshake.
                        synchronized (Connection.this) {
                            if (isLoginPending() && !checkHandshaking(Connection.this)) {
                                Connection.startHandshakeFor(Connection.this, uid);
                            }
                        }
                    });
                }

                @Override
                public synchronized void onHandshakeSuccess(HandshakeResultEvent event) {
                    runOnExecutor(() -> {
                        // Handshake results count only before login has begun; once isLoggingIn()
                        // is true, a late result from another channel is ignored.
                        if (isLoginPending() && !isLoggingIn()) {
                            notifyHandshakeSuccess(Connection.this, event);
                        }
                    });
                }

                @Override
                public synchronized void onHandshakeFailed(HandshakeResultEvent event) {
                    runOnExecutor(() -> {
                        if (isLoginPending() && !isLoggingIn()) {
                            onHandshakeFailedFor(Connection.this, event);
                        }
                    });
                }

                @Override
                public synchronized void onReconnect(long uid, ConnSocketAddress address) {
                    runOnExecutor(() -> {
                        // This callback is where login starts. It acts only while isLoggingIn()
                        // holds and isLoginStarted() does not, so repeats are ignored once the
                        // login-start step makes isLoginStarted() true.
                        if (isLoggingIn() && !checkLoginPending(Connection.this)) {
                            notifyLoginStart(Connection.this, uid);
                        }
                    });
                }

                @Override
                public synchronized void onLoginSuccess(LoginResultEvent event) {
                    runOnExecutor(() -> {
                        // Login results count only until isLoggedIn() is true, so a second
                        // channel's result after a success is ignored.
                        if (isLoggingIn() && !isLoggedIn()) {
                            notifyLoginSuccess(Connection.this, event);
                        }
                    });
                }

                @Override
                public synchronized void onLoginFailed(LoginResultEvent event) {
                    runOnExecutor(() -> {
                        if (isLoggingIn() && !isLoggedIn()) {
                            notifyLoginFailed(Connection.this, event);
                        }
                    });
                }


                @Override
                public void onConnectStart(long uid, ConnSocketAddress address) {
                    // A connect start is passed on as notifyReconnect.
                    ListenerNotifier.notifyReconnect(this, uid, address);
                }


                @Override
                public void onUserEvent(Object event) {
                    // Passed on to the outer onUserEvent rather than handled here, so it joins the
                    // executor queue in order with the state steps.
                    Connection.this.onUserEvent(event);
                }


                @Override
                public void onStateChange(AddrRecord record) {
                    ChannelListenerDefaults.onStateChangeDefault(this, record);
                }

                @Override
                public void onChannelBroken(ConnFailure ev) {
                    ChannelListenerDefaults.onBrokenDefault(this, ev);
                }
            };

            @Override
            public void onStateAdded(ConnChannel channel) {
                // 注册用户链接状态, 包括回调和消息

                channel.addListener(connListener);
                channel.addReceiver(receiver);
            }

            @Override
            public void onStateRemoved(ConnChannel channel) {
                // Removal mirrors onStateAdded, so a removed channel no longer feeds packets or
                // events into this connection.
                channel.removeConnListener(connListener);
                channel.removeReceiver(receiver);
            }
        });
    }


    /**
     * Each of these static helpers delegates to one instance method of conn, and the channel
     * listener calls them.
     */
    public static boolean checkHandshaking(Connection conn) {
        return conn.isHandshaking();
    }

    public static void startHandshakeFor(Connection conn, long uid) {
        conn.startHandshake(uid);
    }

    public static boolean checkLoginPending(Connection conn) {
        return conn.isLoginStarted();
    }

    public static void notifyLoginStart(Connection conn, long uid) {
        conn.startLogin(uid);
    }

    public static void notifyHandshakeSuccess(Connection conn, HandshakeResultEvent event) {
        conn.onHandshakeSuccess(event);
    }

    public static void onHandshakeFailedFor(Connection conn, HandshakeResultEvent event) {
        conn.onHandshakeFailed(event);
    }

    public static void onLogout(Connection conn) {
        conn.doLogout();
    }

    public static void notifyLoginSuccess(Connection conn, LoginResultEvent event) {
        conn.onLoginSuccess(event);
    }

    public static void notifyLoginFailed(Connection conn, LoginResultEvent event) {
        conn.onLoginFailed(event);
    }


    /**
     * Connect start, failure and success events from the strategy go through the executor like
     * every other state step.
     */
    public void onChannelConnectStart(final ConnectStartEvent event) {
        runOnExecutor(() -> stateMachine.notifyConnectStart(event));
    }

    public void onChannelConnectFailed(final ConnectFailures events) {
        runOnExecutor(() -> stateMachine.notifyChannelConnectFailed(events));
    }

    public void onChannelConnectSuccess(final ConnectSuccessWithFailures events) {
        runOnExecutor(() -> stateMachine.notifyChannelConnectSuccess(events));
    }
}
