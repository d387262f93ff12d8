/*
 * Wraps a delegate Channel2 of InKeConnPacket and runs connect, handshake, login and heartbeat on
 * top of it. The constructor hooks ConnEventDispatcher and onMessageReceived onto the delegate. An
 * open event leads to handleChannelOpen, which starts the handshake; onHandshakeResult starts
 * login, and onLoginResult starts the heartbeat. Each incoming packet is shown to the handshake
 * task and login manager before the ordinary receivers. Most notify and dispatch helpers reach
 * listeners only when that container is a ConnListenerList, which createListeners returns. A gid
 * is cached in a volatile field backed by a GidStore chosen by the delegate's type.
 */
package app.sdk.net.lib.conn.client.channel;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.net.channel.ChannelRegistry;
import app.net.channel.core.AbstractChannel;
import app.net.channel.core.Channel2;
import app.net.channel.core.ChannelCallbacks;
import app.net.channel.core.pipeline.ChannelPipeline2;
import app.net.channel.core.event.ChannelEventListener;
import app.net.channel.core.event.ChannelListeners;
import app.conn.info.AddrRecord;
import app.conn.info.ConnFailure;
import app.conn.info.ConnRecord;
import app.net.channel.core.callback.AckListener;
import app.net.channel.core.callback.FailureListener;
import app.net.channel.core.callback.ListenerHelper;
import app.net.channel.core.interceptor.InterceptorChain;
import app.net.channel.core.listener.ListenerSet;
import app.net.channel.core.receiver.Receiver;
import g.t.m.a.c.d.b0.listener.ConnEventListener;
import g.t.m.a.c.d.b0.listener.ConnListenerList;
import app.net.message.MessageFactory;
import app.conn.handshake.HandshakeTask;
import app.conn.handshake.event.HandshakeResultEvent;
import app.conn.heartbeat.HeartbeatTask;
import app.net.login.LoginManager;
import app.net.login.events.LoginResultEvent;
import app.conn.strategy.parallel.event.ConnectCancel;
import app.conn.strategy.parallel.event.ConnectFail;
import app.conn.strategy.parallel.event.ConnectSuccess;
import app.base.codec.ConnParam;
import app.sdk.link.client.conn.core.types.ConnectionConfig;
import app.sdk.link.client.conn.core.types.PacketMark;
import com.wellara.luban.comm.conn.core.crypto.CryptoProvider;
import packet.InKeConnPacket;
import packet.FrameDecoder;
import app.sdk.link.client.conn.core.util.Logger;
import app.timer.DelayedRunner;
import app.connection.config.GidStore;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnChannel extends AbstractChannel<InKeConnPacket> {

    // 协议版本
    public final UInt16 version;
    // 连接参数
    public final ConnParam connParam;
    // 连接配置
    public final ConnectionConfig options;
    /**
     * Set and read only through its accessors here; volatile, so a provider set on one thread is
     * seen by others without locking.
     */
    public volatile CryptoProvider cryptoProvider;
    // 握手任务
    public final HandshakeTask handshakeTask;
    // 登录管理
    public final LoginManager loginManager;
    // 心跳任务
    public final HeartbeatTask heartbeatTask;
    // 消息工厂
    public final MessageFactory messageFactory;
    // 存储管理
    public final GidStore gidStore;
    // 缓存的标识
    public volatile String cachedGid;

    // 数据通道
    public final Channel2<InKeConnPacket> delegate;


    public ConnChannel(Channel2<InKeConnPacket> delegate,
            UInt16 version, ConnParam connParam, ConnectionConfig options,
            MessageFactory.IdGenerator idGenerator) {
        super();
        String type = delegate.getType();
        this.delegate = delegate;
        this.version = version;
        this.connParam = connParam;
        this.options = options;
        // Open, broken, close and user events from the delegate come into this channel through
        // ConnEventDispatcher; clearListeners removes it from the delegate again.
        delegate.addListener(new ConnEventDispatcher());
        // Every packet from the delegate enters through onMessageReceived; clearReceivers removes
        // this hookup, and nothing in this class adds it back.
        delegate.addReceiver(this::onMessageReceived);
        this.handshakeTask = HandshakeTask.create(this);
        this.loginManager = LoginManager.create(this);
        this.heartbeatTask = HeartbeatTask.create(this);
        // Method references are passed instead of values, so gid, parameters, options and version
        // are read each time a packet is built, and getGid can only reach gidStore after it is
        // assigned below.
        this.messageFactory = new MessageFactory(idGenerator, this::getGid,
                this::getConnParam, this::getOptions, this::getVersion);
        // The store is picked by the delegate's type read at the top, so channels of different
        // types keep separate stored gids.
        this.gidStore = GidStore.forPrefix(type);
    }

    @Override
    public Channel2.Tag connect(Channel2.ChannelListener callback) {
        // Listeners learn the target address before the delegate starts connecting.
        onAddressChanged(getAddress());
        // In each branch the caller's callback is told first. A failure then also reaches
        // listeners as ConnectCancel and an error as ConnectFail, both stamped with the delegate's
        // current address.
        return delegate.connect(new Channel2.ChannelListener() {
            @Override
            public void onSuccess(long ts) {
                ChannelCallbacks.notifySuccess(callback, ts);
            }

            @Override
            public void onFailed(long ts, String cause) {
                ChannelCallbacks.notifyFailed(callback, ts, cause);
                ConnChannel.this.notifyClose(
                        new ConnectCancel(
                                getType(), getAddress(), cause, ts
                        )
                );
            }

            @Override
            public void onError(long ts, Exception error) {
                ChannelCallbacks.notifyError(callback, ts, error);
                ConnChannel.this.notifyError(
                        new ConnectFail(
                                getType(), getAddress(), error, ts
                        )
                );
            }
        });
    }

    @Override
    public void close() {
        // Login state and the handshake and heartbeat tasks are reset before the delegate is
        // closed; receivers go next, on both this channel and the delegate.
        stopTimers();
        this.delegate.close();
        clearReceivers();
        // Listeners are not cleared in close, so this dispatch still reaches them; the first
        // argument passed is the user id from connParam.
        recordAddressSuccess(getUserId(), getAddress());
        logInfo("close channel");
    }

    @Override
    public void addReceiver(Receiver<InKeConnPacket> receiver) {
        // Receivers are kept in this channel's own set only; the delegate holds just the
        // onMessageReceived hookup from the constructor.
        this.listenerSet.addListener(receiver);
    }

    @Override
    public void clearReceivers() {
        this.listenerSet.clear();
        // Clearing the delegate too removes the onMessageReceived hookup, so no further packets
        // reach this channel from it.
        this.delegate.clearReceivers();
    }

    @Override
    public void addListener(ChannelEventListener listener) {
        this.listeners.addListener(listener);
    }

    @Override
    public void clearListeners() {
        this.listeners.clear();
        // Likewise drops ConnEventDispatcher from the delegate, so its open, broken and close
        // events stop arriving here.
        this.delegate.clearListeners();
    }

    @Override
    public ChannelListeners createListeners() {
        // The dispatch helpers below act only when listeners is of this type.
        return new ConnListenerList();
    }

    @Override
    public ListenerSet<InKeConnPacket> createListenerSet() {
        return super.createListenerSet();
    }

    @Override
    public void setInterceptors(InterceptorChain<InKeConnPacket> interceptors) {
        super.setInterceptors(interceptors);
    }

    @Override
    public void onReceived(InKeConnPacket packet) {
        super.onReceived(packet);
    }

    @Override
    public void deliver(InKeConnPacket packet, FailureListener callback) {
        // Hands the packet straight to the delegate together with the caller's failure callback.
        this.delegate.send(packet, callback);
    }

    @Override
    public void send(InKeConnPacket packet, FailureListener callback) {
        super.send(packet, callback);
    }

    public final void resetChannel() {
        // After this the channel is detached from the delegate's packets and events, since both
        // clears also reach the delegate.
        clearReceivers();
        clearListeners();
    }

    // 关闭定时任务
    public final void stopTimers() {
        // Called from close and from onChannelClosed.
        this.loginManager.reset();
        this.handshakeTask.close();
        this.heartbeatTask.close();
    }



    /*===================
     * 状态发生改变
     *-------------------*/

    // 数据通道关闭之后触发[通道事件监听]
    public final void onChannelClosed() {
        logInfo("on channel close");
        stopTimers();
        // Clearing this channel's receivers and listeners here means a closed channel dispatches
        // nothing further until new ones are added.
        this.listenerSet.clear();
        // Only this channel's sets are cleared; the delegate keeps ConnEventDispatcher and the
        // onMessageReceived hookup, unlike after resetChannel.
        this.listeners.clear();
    }


    /*===================
     * 状态监听|回调
     *-------------------*/

    public void onAddressChanged(ConnSocketAddress addr) {
        // Like the helpers that follow, this does nothing unless listeners is a ConnListenerList;
        // each helper maps to one specific dispatch method on it.
        if (listeners instanceof ConnListenerList) {
            ((ConnListenerList) listeners).dispatchAddressChanged(addr);
        }
    }

    // 通知[连接]通道打开
    public void notifyOpen(ConnectSuccess event) {
        // Called from handleChannelOpen, before the handshake starts.
        if (listeners instanceof ConnListenerList) {
            ((ConnListenerList) listeners).dispatchSessionChanged(event);
        }
    }

    // 通知[连接]通道错误
    public void notifyError(ConnectFail error) {
        // Reached from the onError path of connect.
        if (listeners instanceof ConnListenerList) {
            ((ConnListenerList) listeners).dispatchStateChanged(error);
        }
    }

    // 通知[连接]被取消
    public void notifyClose(ConnectCancel event) {
        // Reached from the onFailed path of connect.
        if (listeners instanceof ConnListenerList) {
            ((ConnListenerList) listeners).dispatchAuthInfoChanged(event);
        }
    }

    // 记录连接地址
    public void recordAddressSuccess(long time, ConnSocketAddress addr) {
        // Called from close, after the delegate has been closed.
        if (listeners instanceof ConnListenerList) {
            ((ConnListenerList) listeners).dispatchConnectEnd(time, addr);
        }
    }

    // 记录连接地址
    public void recordAddressAttempt(long time, ConnSocketAddress addr) {
        if (listeners instanceof ConnListenerList) {
            ((ConnListenerList) listeners).dispatchReconnect(time, addr);
        }
    }

    // 通知[握手]结果
    public void notifyHandshakeResult(HandshakeResultEvent event) {
        if (listeners instanceof ConnListenerList) {
            ((ConnListenerList) listeners).notifyEvent(event);
        }
    }

    // 通知[握手]结果
    public void dispatchHandshakeResult(HandshakeResultEvent event) {
        // Called from onHandshakeResult just before login starts.
        if (listeners instanceof ConnListenerList) {
            ((ConnListenerList) listeners).dispatchHandshakeSuccess(event);
        }
    }

    // 通知登录结果
    public void notifyLoginResult(LoginResultEvent event) {
        if (listeners instanceof ConnListenerList) {
            ((ConnListenerList) listeners).notifyBroken(event);
        }
    }

    @Override
    public void notifyStateChange(AddrRecord record) {
        // These four overrides forward to listeners without the ConnListenerList check;
        // ConnEventDispatcher calls them for delegate events.
        listeners.notifyStateChange(record);
    }

    @Override
    public void notifyBroken(ConnFailure failure) {
        listeners.notifyBroken(failure);
    }

    @Override
    public void notifyEvent(ConnRecord record) {
        listeners.notifyEvent(record);
    }

    @Override
    public void fireUserEvent(Object event) {
        listeners.fireUserEvent(event);
    }


    public void addConnListener(ConnEventListener listener) {
        // Stored in the same container as addListener entries, so clearListeners and
        // onChannelClosed drop these too.
        this.listeners.addListener(listener);
    }

    public void removeConnListener(ConnEventListener listener) {
        this.listeners.removeListener(listener);
    }

    @Override
    public void setDecoder(ChannelPipeline2<byte[], InKeConnPacket> decoder) {
        // Decoding and framing are set on the delegate, which produces the packets this channel
        // receives.
        this.delegate.setDecoder(decoder);
    }

    @Override
    public void setProtocol(FrameDecoder frameDecoder) {
        this.delegate.setProtocol(frameDecoder);
    }


    /*===================
     * 数据接收
     *-------------------*/

    // 链路消息接收[业务消息转发]
    public final void onMessageReceived(InKeConnPacket packet) {
        // The handshake task and login manager see each packet first; the packet is then passed to
        // onReceived whatever they did with it.
        this.handshakeTask.onMessage(packet);
        this.loginManager.onMessage(packet);
        onReceived(packet);
    }

    // 移除消息接收者
    public void removeReceiver(Receiver<InKeConnPacket> receiver) {
        // Affects only this channel's set; sendRequest uses it to drop its one-off response
        // receiver.
        this.listenerSet.removeListener(receiver);
    }


    /*===================
     * 标识缓存
     *-------------------*/

    // 查询缓存的标识
    public String getGid() {
        // Double-checked read: the lock on gidStore keeps concurrent callers from each reading the
        // store. An empty result is returned but not cached, so the next call reads the store
        // again.
        String cached = this.cachedGid;
        // 判断是否有缓存
        if (!TextUtils.isEmpty(cached)) {
            return cached;
        }
        // 从存储中读取
        long userId = getUserId();
        synchronized (this.gidStore) {
            cached = this.cachedGid;
            if (TextUtils.isEmpty(cached)) {
                // The store lookup is keyed by the user id read before taking the lock.
                String generated = this.gidStore.getGid(userId);
                if (!TextUtils.isEmpty(generated)) {
                    // Only a non-empty gid is cached; the volatile write lets later calls return
                    // it from the unlocked fast path.
                    this.cachedGid = generated;
                }
                return generated;
            } else {
                return cached;
            }
        }
    }

    // 更新缓存并写入存储
    public void setGid(String key) {
        // The cache is set before the store is written, under the lock used by getGid.
        long userId = getUserId();
        synchronized (this.gidStore) {
            // A null or empty key is put in the cache too, but getGid treats it as missing and
            // goes back to the store.
            this.cachedGid = key;
            this.gidStore.setGid(userId, key);
        }
    }

    public void tryReconnect() {
        // A refresh runs only on a logged-in session that is not already logging in.
        if (!this.loginManager.isLoggingIn() && this.loginManager.isLoggedIn()) {
            this.loginManager.refreshAtomInfo();
        }
    }


    /*===================
     * 查询状态变量
     *-------------------*/

    @Override
    public ConnSocketAddress getAddress() {
        return this.delegate.getAddress();
    }

    @Override
    public String getId() {
        return delegate.getId();
    }

    @Override
    public String getType() {
        return delegate.getType();
    }

    public UInt16 getVersion() {
        return version;
    }

    public long getUserId() {
        // This uid keys the gid store in getGid and setGid.
        return this.connParam.uid;
    }

    @Override
    public boolean isActive() {
        return this.delegate.isActive();
    }

    public CryptoProvider getCryptoProvider() {
        return this.cryptoProvider;
    }

    public void setCryptoProvider(CryptoProvider cryptoProvider) {
        this.cryptoProvider = cryptoProvider;
    }

    public ConnectionConfig getOptions() {
        return this.options;
    }

    public ConnParam getConnParam() {
        return this.connParam;
    }

    public boolean isHandshaked() {
        return this.handshakeTask.isHandshaked();
    }

    public boolean isLoggedIn() {
        return this.loginManager.isLoggedIn();
    }


    /*===================
     * 交换协议消息
     *-------------------*/

    // 通知握手消息的结果
    public void onHandshakeResult(HandshakeResultEvent event) {
        // Login starts after every result passed here; the event's content is not checked.
        dispatchHandshakeResult(event);
        this.loginManager.login();
    }

    // 通知登录消息生成的结果
    public void onLoginResult(LoginResultEvent event) {
        dispatchLoginResult(event);
        // Likewise the heartbeat starts after every login result passed here.
        this.heartbeatTask.startHeartbeat();
    }


    /*===================
     * 发送消息
     *-------------------*/

    // 发送请求[json对象]
    public InKeConnPacket sendJson(UInt16 uri, JSONObject json, FailureListener callback) {
        InKeConnPacket packet = this.messageFactory.packetWithBody(uri, json);
        // A separate packet is constructed from the one built here before send runs; that one is
        // returned while the original goes to send. The other send helpers below do the same.
        InKeConnPacket snapshot = new InKeConnPacket(packet);
        send(packet, callback);
        return snapshot;
    }

    // 发送请求[字节数据]
    public InKeConnPacket sendBytes(UInt16 uri, byte[] bytes,
            JSONObject objSnd, FailureListener callback) {
        InKeConnPacket packet = this.messageFactory.packetWithBytes(uri, bytes, objSnd);
        InKeConnPacket snapshot = new InKeConnPacket(packet);
        send(packet, callback);
        return snapshot;
    }

    // 发送请求[两个json对象]
    public InKeConnPacket sendJsonPair(UInt16 uri, JSONObject json,
            JSONObject ext, FailureListener callback) {
        InKeConnPacket packet = this.messageFactory.packetWithBodies(uri, json, ext);
        InKeConnPacket snapshot = new InKeConnPacket(packet);
        send(packet, callback);
        return snapshot;
    }

    // 发送请求[json数组]
    public InKeConnPacket sendArray(UInt16 uri, PacketMark mask, JSONArray json,
            String type, FailureListener callback) {
        InKeConnPacket packet = this.messageFactory.packetWithArray(uri, json, type);
        // The mask replaces whatever the factory set in basic, and is set before the snapshot so
        // the returned packet carries it.
        packet.basic = mask;
        InKeConnPacket snapshot = new InKeConnPacket(packet);
        send(packet, callback);
        return snapshot;
    }

    // 发送请求[有回复]
    public InKeConnPacket sendWithTimeout(UInt16 uri, JSONObject json,
            long timeout, AckListener callback) {
        InKeConnPacket packet;
        if (json == null) {
            // With no JSON body, a packet is built from the uri alone.
            packet = this.messageFactory.newPacket(uri);
        } else {
            packet = this.messageFactory.packetWithBody(uri, json);
        }
        InKeConnPacket snapshot = new InKeConnPacket(packet);
        sendRequest(packet, timeout, callback);
        return snapshot;
    }

    // 发送请求设置定时器
    public void sendRequest(InKeConnPacket packet, long delay, AckListener callback) {
        // The timeout runs on the executor of ChannelRegistry.requireChannel(), with the delay
        // taken as milliseconds.
        DelayedRunner timer = new DelayedRunner(ChannelRegistry.requireChannel().getExecutor(),
                delay, TimeUnit.MILLISECONDS);
        // Guards a single outcome: a matching response and the timeout both try to set it, and
        // whichever loses returns without notifying.
        AtomicBoolean done = new AtomicBoolean(false);

        Receiver<InKeConnPacket> receiver = new Receiver<InKeConnPacket>() {
            @Override
            public void receive(InKeConnPacket response) {
                // The request's seq is read when a response arrives, not when the receiver is
                // made, so a seq set on the packet during sending is the one compared; with a null
                // seq nothing matches and only the timeout can finish the request.
                final UInt16 seq = packet.seq;
                if (seq == null || !seq.equals(response.seq)) {
                    return;
                }
                if (!done.compareAndSet(false, true)) {
                    return;
                }
                // Example: delay 3000 and a matching response at 1000 ms set done, cancel the
                // timer and drop the receiver before notifyRequest; a later timer run would find
                // done already set.
                timer.cancel();
                removeReceiver(this);
                ListenerHelper.notifyRequest(callback, response);
            }
        };
        // 添加响应接口
        addReceiver(receiver);

        // The receiver is added before sending, so a response that arrives as soon as the packet
        // goes out is not missed.
        super.send(packet, new FailureListener() {
            @Override
            public void onFailed(int code, String message) {
                // On a send failure the timer is never scheduled and done is never set; only the
                // error is reported.
                removeReceiver(receiver);
                ListenerHelper.notifyError(callback, code, message);
            }

            @Override
            public void onComplete() {
                // The timeout counts from send completion; if it elapses first, the receiver is
                // removed and notifyAck is reported instead of a response.
                timer.schedule(() -> {
                    if (!done.compareAndSet(false, true)) {
                        return;
                    }
                    removeReceiver(receiver);
                    ListenerHelper.notifyAck(callback);
                });
                // Completion is reported right away, before either the response or the timeout has
                // decided the outcome.
                ListenerHelper.notifyComplete(callback);
            }
        });
    }


    /*===================
     * 辅助工具
     *-------------------*/

    // 记录连接地址
    public void recordAddressFailure(long time, ConnSocketAddress addr) {
        // Dispatches through dispatchReconnect, the same as recordAddressAttempt.
        if (listeners instanceof ConnListenerList) {
            ((ConnListenerList) listeners).dispatchReconnect(time, addr);
        }
    }

    // 通知登录开始
    public void notifyLoginStart(long uid, ConnSocketAddress addr) {
        if (listeners instanceof ConnListenerList) {
            ((ConnListenerList) listeners).dispatchConnectStart(uid, addr);
        }
    }

    // 通知登录结果
    public void dispatchLoginResult(LoginResultEvent event) {
        // Called from onLoginResult before the heartbeat starts.
        if (listeners instanceof ConnListenerList) {
            ((ConnListenerList) listeners).dispatchLoginSuccess(event);
        }
    }


    // 执行[socket通道]打开
    public final void handleChannelOpen(ConnectSuccess event) {
        // Listeners hear about the open before the handshake is started.
        notifyOpen(event);
        this.handshakeTask.startHandshake();
    }

    /*===================
     * 自定义辅助函数
     *-------------------*/

    // 打印日志
    public final void logInfo(String msg) {
        // Prefixes the delegate id: id c1 and message close channel give [c1] close channel.
        Logger.log("InKeConnChannel", String.format("[%s] %s",
                this.delegate.getId(), msg));
    }

    public final void logDebug(String msg) {
        // Writes the same tag and format as logInfo.
        Logger.log("InKeConnChannel", String.format("[%s] %s",
                this.delegate.getId(), msg));
    }


    /*===================
     * 内部类对象
     *-------------------*/

    public final class ConnEventDispatcher implements ChannelEventListener {

        @Override
        public void onStateChange(AddrRecord record) {
            // Fired when the delegate opens: logs, forwards the record to listeners, then runs the
            // open handling that starts the handshake.
            logChannelEvent(ConnChannel.this, String.format("onChannelOpen: %s, cost: %s",
                    record.address, record.time
            ));
            ConnChannel.this.notifyStateChange(record);
            dispatchChannelOpen(ConnChannel.this, new ConnectSuccess(
                    getType(), record.address, record.time
            ));
        }

        @Override
        public void onChannelBroken(ConnFailure failure) {
            // Only logs and forwards the failure; no timers are stopped and no sets are cleared
            // here.
            logChannelEvent(ConnChannel.this, String.format("onChannelBroken: %s, code: %s, cause: %s",
                    failure.address, failure.code, failure.cause
            ));
            ConnChannel.this.notifyBroken(failure);
        }

        @Override
        public void onUserEvent(Object event) {
            ConnChannel.this.fireUserEvent(event);
        }

        @Override
        public void onEvent(ConnRecord record) {
            // Treated as the delegate closing: the record reaches listeners before onChannelClosed
            // clears them, so they still see it.
            logChannelEvent(ConnChannel.this, String.format("onChannelClose: %s, code: %s, msg: %s",
                    record.address, record.code, record.message
            ));
            ConnChannel.this.notifyEvent(record);
            dispatchChannelClose(ConnChannel.this);
        }
    }

    /*===================
     * 静态辅助方法
     *-------------------*/

    public static void logChannelEvent(ConnChannel connChannel, String msg) {
        connChannel.logDebug(msg);
    }

    // 数据通道关闭
    public static void dispatchChannelClose(ConnChannel connChannel) {
        connChannel.onChannelClosed();
    }

    // 数据通道打开
    public static void dispatchChannelOpen(ConnChannel connChannel, ConnectSuccess event) {
        connChannel.handleChannelOpen(event);
    }
}
