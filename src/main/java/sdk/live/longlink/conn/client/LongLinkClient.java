/*
 * Wraps a long-lived connection behind one client object. The constructor copies the builder's
 * listeners, device data, RSA keys and stored timeouts into a ChannelConfig2 and registers it with
 * ChannelRegistry. getConnManager later builds a ConnController lazily from that registered config
 * and caches it. applyConfig writes a server-delivered ConnConfig into the shared static stores
 * (addresses, scores, backup URIs, timeouts, session) and updates the registered channel. Connect,
 * subscribe, unsubscribe, send, heartbeat refresh and history sync all go through the cached
 * controller and its Connection; each checks readiness or login first and reports failures to the
 * caller's callback with a numeric code. release destroys the controller and clears the field, so
 * the next call rebuilds it from the registry.
 */
package sdk.live.longlink.conn.client;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.luban.comm.adapter.config.ChannelConfig;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV4;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV6;
import com.wellara.luban.comm.conn.core.crypto.RsaManager;

import java.util.function.Supplier;
import app.connection.config.ConnConfig;
import app.connection.config.ConnTimeouts;
import app.connection.config.GidStore;
import app.connection.config.IpManager;
import app.connection.config.QosTimeouts;
import app.connection.config.SessionStore;
import app.net.channel.ChannelConfig2;
import app.net.channel.ChannelRegistry;
import app.conn.ConnCallback2;
import app.conn.ConnController;
import app.conn.ConnFactory;
import app.conn.Connection;
import sdk.live.longlink.conn.core.link.channel.cache.message.store.LongLinkCache;
import g.t.m.a.c.d.b0.listener.ConnEventListener;
import g.t.m.a.c.d.dispatch.Listener;
import g.t.m.a.c.d.state.ConnStateListener;
import conn.strategy.ScoreStore;
import net.garmeren.request.RequestSender;
import net.garmeren.request.SendRequest;
import subscribe.ConnectionSubscriber;
import http.backup.HttpBackManager;
import app.base.codec.ConnParam;
import app.sdk.link.client.conn.core.types.ConnectionConfig;
import sdk.live.longlink.conn.core.util.device.DeviceEnv;
import app.net.log.AtomInfo;
import app.sdk.link.client.conn.core.util.Logger;
import app.config.refresh.ConfigRefresher;
import app.config.refresh.RefreshCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 长链接客户端
 *
 * <p>主要的功能 <br/>
 * 1. 长连接的连接与断开 <br/>
 * 2. 长连接的发消息功能， 订阅及反订阅 <br/>
 * 3. 同步历史消息，刷新原子信息 <br/>
 * 4. 长连接配置的更新及缓存清理 <br/>
 *
 */
public class LongLinkClient {

    /**
     * applyConfig replaces this from the new link session, and the same object is written into the
     * registered channel so the controller reads the updated value.
     */
    public ConnectionConfig networkInfo;
    /**
     * Built on the first sendMessage around the controller of that moment; release nulls it so a
     * later send builds one for the new controller.
     */
    public RequestSender sender;
    //所有的订阅，在进行长连接连接的时候会传给ConnController
    public final Map<String, ConnectionSubscriber> subscriptions = new ConcurrentHashMap<>();
    /**
     * Null until getConnManager first runs, and null again after release, so read it through
     * getConnManager rather than directly.
     */
    public ConnController connManager;

    /**
     * Expects a builder prepared by build(), which fills in the log writer and config provider.
     * The registry gets its context first, and the channel config is registered only as the last
     * step, after connectionConfig is set.
     */
    public LongLinkClient(ClientBuilder builder) {

        Context context = builder.context;

        //初始化ChannelRegistry
        ChannelRegistry.getInstance().setContext(context);

        //从Session 获得 NetworkInfo
        networkInfo = ConnectionConfig.of(SessionStore.getSession());


        //设置长链接的配置
        ChannelConfig2 c = new ChannelConfig2();

        // Comes from build() as a default instance when the caller supplied none.
        c.session = builder.configProvider;
        //长链接状态监听器，这里注册自己的监听器
        c.messages = builder.connStateObservers;
        // The three builder lists map to messages, filters and routes in the order getConnManager
        // later passes them to ConnController; a list stays null if nothing was added to it.
        c.filters = builder.pushObservers;
        c.routes = builder.filters;
        c.deviceEnv = new DeviceEnv(context);
        //RSA公钥, 来自应用的配置
        c.rsaManager = RsaManager.fromMetaData(context);

        //设置时间配置
        c.readTimeoutMs = ConnTimeouts.connectTimeout.loadValue() * 1000;
        // The multiplied values are treated as seconds and converted to milliseconds, so a stored
        // 15 becomes 15000; retryTimes is copied without scaling.
        c.retryTimes = ConnTimeouts.heartbeatInterval.loadValue();
        c.writeTimeoutMs = ConnTimeouts.handshakeTimeout.loadValue() * 1000;
        c.pingTimeoutMs = ConnTimeouts.loginTimeout.loadValue() * 1000;
        c.idleTimeoutMs = ConnTimeouts.subscribeTimeout.loadValue() * 1000;
        //消息缓存重发时间
        c.qosCacheTimeout = QosTimeouts.getCacheTimeout();
        //ACK的发送时间
        c.qosAckInterval = QosTimeouts.getAckInterval();
        // Unless setParamSupplier was called, this is the builder default, which throws
        // IllegalStateException when the connection asks for parameters.
        c.rawInfo = builder.paramSupplier;
        c.atomInfo = builder.logWriter;


        //结束的时候设置NetworkInfo
        c.connectionConfig = networkInfo;

        //保存ChannelConfig2到ChannelRegistry
        ChannelRegistry.getInstance().setChannel(c);
    }


    /**
     * 设置config
     *
     * @param config
     */
    public synchronized void applyConfig(ConnConfig config) {

        // Synchronized, so only concurrent applyConfig calls are serialized. One timestamp is
        // taken for the whole call, so every address created from this config carries the same
        // creation time.
        long now = System.currentTimeMillis();

        //先设置长链的地址
        List<ChannelConfig> channelConfigs = config.channelConfigs;

        // A null or empty list leaves the stored addresses and scores as they were; the session,
        // backup URI and timeout updates below still run.
        if (channelConfigs != null && !channelConfigs.isEmpty()) {

            for (ChannelConfig channelConfig : channelConfigs) {
                // Entries without a type are skipped, because the type is the key for both
                // IpManager and ScoreStore.
                if (channelConfig != null && !TextUtils.isEmpty(channelConfig.type)) {

                    // IPv4 addresses are added before IPv6 ones, so the list handed over keeps
                    // that order.
                    List<ConnSocketAddress> socketAddresses = new ArrayList<>();

                    List<ChannelConfig.Address> ipv4 = channelConfig.ipv4;
                    if (ipv4 != null) {
                        for (ChannelConfig.Address address : ipv4) {
                            // Integer.parseInt throws NumberFormatException on a null or
                            // non-numeric port; that ends applyConfig midway, with earlier
                            // channels already stored and the session not yet updated.
                            socketAddresses.add(new ConnSocketAddressV4(address.ip, Integer.parseInt(address.port), now));
                        }
                    }

                    List<ChannelConfig.Address> ipv6 = channelConfig.ipv6;
                    if (ipv6 != null) {
                        for (ChannelConfig.Address address : ipv6) {
                            socketAddresses.add(new ConnSocketAddressV6(address.ip, Integer.parseInt(address.port), now));
                        }
                    }

                    // A type whose ipv4 and ipv6 lists are both null is still passed, with an
                    // empty list.
                    IpManager.updateAddresses(channelConfig.type, socketAddresses);

                    //设置Channel 的 Score
                    ScoreStore.getInstance().saveScore(channelConfig.type, channelConfig.score);
                }
            }
        }

        // The channel registered by the constructor is updated in place, so a controller built
        // from it sees the new session-derived config.
        networkInfo = ConnectionConfig.of(config.linkSession);
        ChannelRegistry.requireChannel().connectionConfig = networkInfo;


        //设置BackupUri
        HttpBackManager.setBackupUris(config.singleBackupUri);

        //设置超时时间
        ConnTimeouts.applyTimeouts(
                config.heartbeatInterval,
                config.connectTimeout,
                config.handshakeTimeout,
                config.loginTimeout,
                config.subscribeTimeout,
                config.backupConnectTimeout,
                config.backupReadTimeout
        );
        // The QoS cache and ack values are set separately from the seven connection timeouts
        // applied just above.
        QosTimeouts.setCacheTimeout(config.qosMsgCacheTimeout);
        QosTimeouts.setAckInterval(config.qosMsgAckInterval);

        //最后设置登录信息
        SessionStore.setSession(config.linkSession);
    }

    /**
     * 注销ConnectionChangedObserver
     *
     * @param o
     */
    public void unregisterConnStateObserver(ConnStateListener o) {
        // Silently does nothing when there is no connection, unlike register, which logs an error.
        if (getConnection() == null)
            return;

        getConnection().unregisterListener(o);
    }


    /**
     * 返回ConnController
     *
     * @return
     */
    public ConnController getConnManager() {

        // Built once from the registered channel, with arguments in the order session, messages,
        // filters, routes; later calls return the cached instance until release clears it.
        if (connManager == null) {

            ChannelConfig2 channelConfig = ChannelRegistry.requireChannel();

            connManager = new ConnController(channelConfig.getSession(),
                    channelConfig.getMessages(),
                    channelConfig.getFilters(),
                    channelConfig.getRoutes());

        }
        return connManager;
    }

    /**
     * 返回订阅名单
     *
     * @return
     */
    public Map<String, ConnectionSubscriber> getSubscriptions() {
        // Returns the live map, not a copy; connect hands it to the controller's start, so entries
        // added before connecting are included.
        return subscriptions;
    }

    /**
     * 获取创建连接时提供给长链的参数
     *
     * @return
     */
    public ConnParam getConnectOptions() {
        return getConnManager().getConnParam();
    }


    public Connection getConnection() {
        // May return null; isReady, connect and sendMessage check for that before going further.
        return getConnManager().getConnection();
    }

    /**
     * 清楚所有长连接的缓存数据
     */
    public void clearCaches() {
        // Clears the static address, backup URI, timeout, session, gid, message cache and score
        // stores; the controller, sender and subscriptions map are left as they are.
        IpManager.clearAll();
        HttpBackManager.clearBackupUris();
        ConnTimeouts.clearConnectTimeout();
        SessionStore.clearSession();
        GidStore.clearAll();
        LongLinkCache.clear();
        ScoreStore.getInstance().clearScores();
        Logger.info("InKeConnClient", "清理长链接缓存");
    }

    /**
     * 是否已有可用的长连接地址
     *
     * @return
     */
    public final boolean hasConnectionChannels() {
        // True when the current connection's address policy holds at least one entry.
        return !getConnection().getAddrPolicy().isEmpty();
    }


    /**
     * 长连接是否已经准备
     *
     * @return
     */
    public boolean isReady() {
        // False when no connection exists; otherwise it reports the controller's active flag.
        if (getConnection() == null) {
            return false;
        }
        return getConnManager().isActive();
    }

    /**
     * 立即断掉连接
     */
    public void disconnect() {
        // stop keeps the controller object; release is the path that destroys it and drops the
        // reference.
        getConnManager().stop();
    }


    /**
     * 立即刷新原子信息
     */
    public void refreshAtomInfo() {

        // Needs both an active channel and a logged-in session; each failed check logs an error
        // and returns without sending the heartbeat that refreshes the info.
        if (!getConnection().hasActiveChannel()) {
            Logger.error("InKeConnClient", "refreshAtomInfo 连接未建立",
                    new InkeConnException("连接未建立"));
            return;
        }

        if (!getConnection().isLoggedIn()) {
            Logger.error("InKeConnClient", "refreshAtomInfo 发送消息失败-未登录",
                    new InkeConnException("发送消息失败-未登录"));
            return;
        }
        getConnManager().heartbeat();
    }


    /**
     * 向服务器同步历史聊天消息
     *
     * @param liveId
     * @param callback
     */
    public void syncHistoryMsg(String liveId, final ConnCallback2 callback) {
        // Fails with 1004 when no channel is active. Here the callback is used directly, while
        // subscribe and unsubscribe replace null with EMPTY.
        if (!getConnManager().getConnection().hasActiveChannel()) {
            callback.onFail(1004, new InkeConnException("连接不可用"), null);
            return;
        }
        // The wrapper only logs each outcome and then forwards the same arguments to the caller's
        // callback.
        getConnManager().sendLiveId(liveId, new ConnCallback2() {
            @Override
            public void onSuccess(JSONObject msg) {
                Logger.info("InKeConnClient", "syncHistoryMsg send success:" + msg);
                callback.onSuccess(msg);

            }

            @Override
            public void onFail(int errCode, Throwable cause, JSONObject msg) {
                Logger.error("InKeConnClient", "syncHistoryMsg send failed:" + msg, cause);
                callback.onFail(errCode, cause, msg);
            }
        });
    }


    /**
     * 连接资源回收
     */
    public void release() {
        // The sender is dropped first, then the controller is destroyed and cleared. The
        // subscriptions map survives, and a later connect passes it to the new controller's start.
        sender = null;
        getConnManager().destroy();
        connManager = null;
    }


    /**
     * 取消订阅
     *
     * @param unsubscribeId
     * @param unsubscribeCallback
     * @return false 如果未登录、订阅id为空或订阅id没有被订阅过
     */
    public boolean unsubscribe(String unsubscribeId, ConnCallback2 unsubscribeCallback) {

        // A null callback becomes EMPTY, so the onFail calls below need no null checks.
        final ConnCallback2 callback = unsubscribeCallback == null ? ConnCallback2.EMPTY : unsubscribeCallback;

        // Failure codes are 1004 when not logged in, 3003 for an empty id, and 3001 for an id that
        // was never subscribed.
        if (!getConnection().isLoggedIn()) {
            callback.onFail(1004, new InkeConnException("发送消息失败-未登录"), null);
            return false;
        }

        if (TextUtils.isEmpty(unsubscribeId)) {
            callback.onFail(3003, new InkeConnException("反订阅id为空"), null);
            return false;
        }

        // The entry is removed before the server unsubscribe runs, so it is gone even if that
        // request fails later, and a repeat call with the same id gets 3001.
        ConnectionSubscriber subscriber = subscriptions.remove(unsubscribeId);
        if (subscriber == null) {
            Logger.info("InKeConnClient", "订阅ID还没有注册:" + unsubscribeId);
            callback.onFail(3001, new InkeConnException("订阅ID还没有注册:" + unsubscribeId), null);
            return false;
        } else {
            subscriber.unsubscribe(callback);
            return true;
        }
    }

    /**
     * 启动长链接
     */
    public void connect(final ConnParam options, ConnCallback2 connCallback2) {

        // A null callback becomes EMPTY so every branch below can report to it.
        final ConnCallback2 pending = connCallback2 == null ? ConnCallback2.EMPTY : connCallback2;

        // Fails with 2001 when the controller is already active.
        if (isReady()) {
            pending.onFail(2001, new InkeConnException("已开启或正在开启，不能重复开启"), null);
            return;
        }

        // With known addresses the controller starts at once. Otherwise a config refresh is
        // requested first, and both onSuccess and onFailed start anyway, so a failed refresh only
        // means starting with whatever addresses are already stored.
        if (getConnection() != null && hasConnectionChannels()) {
            //如果有可用的长连接，直接连接
            getConnManager().start(options, pending, getSubscriptions());
        } else {
            //配置刷新
            ConfigRefresher.getInstance().requestConfig(new RefreshCallback() {
                @Override
                public void onSuccess(ConnConfig config) {
                    getConnManager().start(options, pending, getSubscriptions());
                }

                @Override
                public void onFailed(int code, String msg) {
                    getConnManager().start(options, pending, getSubscriptions());
                }
            });
        }

    }

    /**
     * 注册ConnectionChangedObserver
     *
     * @param o
     */
    public void registerConnStateObserver(ConnStateListener o) {
        // Without a connection the listener is not kept anywhere and is only logged as an error.
        if (getConnection() == null) {
            Logger.error("InKeConnClient", "registerConnStateObserver getConnection() is null");
            return;
        }
        getConnection().registerListener(o);
    }

    /**
     * 订阅，同一个订阅ID不能重复订阅
     *
     * @param subscribeId
     * @param callback
     * @return false 如果订阅id 已经被订阅过,或者长链接没有连接
     */
    public boolean subscribe(String subscribeId, ConnCallback2 callback) {

        // A null callback becomes EMPTY, so every failure below can be reported.
        final ConnCallback2 pending = callback == null ? ConnCallback2.EMPTY : callback;

        if (!getConnection().isLoggedIn()) {
            pending.onFail(1004, new InkeConnException("发送消息失败-未登录"), null);
            return false;
        }

        // An empty id fails with 3001, the same code used for an id that is already registered.
        if (TextUtils.isEmpty(subscribeId)) {
            pending.onFail(3001, new InkeConnException("订阅id为空"), null);
            return false;
        }
        ConnectionSubscriber subscriber = subscriptions.get(subscribeId);
        // The same id can't be subscribed twice; the first subscriber must be removed by
        // unsubscribe before the id can be used again.
        if (subscriber != null) {
            Logger.info("InKeConnClient", "订阅ID已注册:" + subscribeId);
            pending.onFail(3001, new InkeConnException("订阅ID已注册:" + subscribeId), null);
            return false;
        }

        subscriber = new ConnectionSubscriber(subscribeId);
        // The subscriber goes into the map right after its request is sent, whatever the callback
        // later reports, so a failed subscribe still occupies the id.
        subscriber.subscribe(getConnection(), pending);
        subscriptions.put(subscribeId, subscriber);
        return true;
    }


    /**
     * 主动给长链接服务器发送消息
     *
     * @param msg
     */
    public void sendMessage(SendRequest msg) {


        // Checks run in order: no connection 1004, controller inactive 1004, null body 1003; each
        // returns before any sender is created.
        if (getConnection() == null) {
            msg.callback.onResponse(1004, "connect is not alive", null);
            return;
        }

        if (!getConnManager().isActive()) {
            msg.callback.onResponse(1004, "发送消息失败-未登录", null);
            return;
        }

        if (msg.body == null) {
            msg.callback.onResponse(1003, "发送数据为空", null);
            return;
        }

        // Created only once the checks above pass, then reused for later sends.
        if (sender == null) {
            sender = new RequestSender(getConnManager());
        }

        sender.send(msg);
    }


    /**
     * LongLinkClient的builder类
     */
    public static class ClientBuilder {
        public Context context;
        public ConnFactory configProvider;
        /**
         * This and the next two lists stay null until their first add, and then become
         * CopyOnWriteArrayList, so adding while another thread iterates does not throw.
         */
        public List<ConnStateListener> connStateObservers = null;
        public List<Listener> pushObservers = null;
        public List<ConnEventListener> filters = null;
        public AtomInfo logWriter;
        public boolean debug = false;
        /**
         * This default throws IllegalStateException on every get, so a caller must replace it
         * through setParamSupplier.
         */
        public Supplier<JSONObject> paramSupplier = new Supplier<JSONObject>() {

            /**
             * 默认未提供原子参数，需要通过setParamSupplier自行实现
             *
             * @return
             */
            @Override
            public JSONObject get() {
                throw new IllegalStateException("配置原子参数~，需要自行实现");
            }
        };

        public ClientBuilder(Context context) {
            this.context = context;

        }

        public ClientBuilder addPushObserver(Listener listener) {

            if (pushObservers == null) {
                pushObservers = new CopyOnWriteArrayList<>();
            }

            pushObservers.add(listener);

            return this;
        }

        public ClientBuilder addConnStateObserver(ConnStateListener o) {

            if (connStateObservers == null) {
                connStateObservers = new CopyOnWriteArrayList<>();
            }
            connStateObservers.add(o);
            return this;
        }

        public ClientBuilder addFilter(ConnEventListener o) {

            if (filters == null) {
                filters = new CopyOnWriteArrayList<>();
            }

            filters.add(o);

            return this;
        }

        /**
         * 日志写入器，不配置时会使用{@link AtomInfo.DefaultLogWriter}
         *
         * @param logWriter
         * @return
         */
        public ClientBuilder setLogWriter(AtomInfo logWriter) {
            this.logWriter = logWriter;
            return this;
        }

        // 传入的调试开关不会被保存
        public ClientBuilder setDebug(boolean debug) {
            return this;
        }

        /**
         * 设置给长连接提供原子参数的方法，不设置时默认实现会抛出异常
         *
         * @param paramSupplier
         * @return
         */
        public ClientBuilder setParamSupplier(Supplier<JSONObject> paramSupplier) {
            this.paramSupplier = paramSupplier;
            return this;
        }


        /**
         * Only logWriter and configProvider get defaults here; context and the observer lists are
         * passed through as they are.
         */
        public LongLinkClient build() {

            if (logWriter == null) {
                logWriter = new AtomInfo.DefaultLogWriter();
            }

            if (configProvider == null) {
                // The fully qualified name is needed because the imported ConnFactory is
                // app.conn.ConnFactory; this creates the class of the same simple name from
                // app.connection.config.
                configProvider = new app.connection.config.ConnFactory();
            }

            return new LongLinkClient(this);
        }
    }
}
