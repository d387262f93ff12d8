/*
 * Subscribes one subscribe id on every channel of a connection and reports a single combined
 * outcome. subscribe stores the connection and listens for new channels, so each added channel
 * gets a resubscribe. It then fans a subscribe request out to every active channel, and channels
 * not yet logged in wait for a login event before sending. unsubscribe clears the stored
 * connection, stops listening and sends an unsubscribe to each channel. The volatile connection
 * field is the shared state: a delayed login reads it again, so an unsubscribe in between cancels
 * the pending subscribe. Each send posts start, result or timeout events to the connection.
 */
package subscribe.channel;

import app.net.channel.ChannelRegistry;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.net.channel.core.callback.AckListener;
import app.conn.info.ConnRecord;
import app.conn.Callbacks;
import app.conn.ConnCallback2;
import app.conn.Connection;
import app.sdk.net.lib.conn.client.channel.ConnChannel;
import app.net.login.events.LoginResultEvent;
import g.t.m.a.c.d.b0.listener.ConnEventListener;
import g.t.m.a.c.d.b0.state.StateRegistry;
import app.sdk.link.client.conn.core.constants.ActionType;
import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;
import subscribe.SubscribeParams;
import subscribe.SubscriberBase;
import subscribe.event.SubscribeResultEvent;
import subscribe.event.SubscribeStartEvent;
import subscribe.event.SubscribeTimeoutEvent;
import subscribe.event.UnsubscribeStartEvent;
import subscribe.event.UnsubscribeTimeoutEvent;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 单个订阅ID的订阅，作用于连接上的所有channel
 *
 */
public class ChannelSubscriber extends SubscriberBase {

    /**
     * Each channel added triggers a resubscribe on the reported channel with no callback, so its
     * outcome shows only through the connection's SubscribeResultEvent.
     */
    public final StateRegistry.StateListener channelListener = new StateRegistry.StateListener() {
        @Override
        public void onStateAdded(ConnChannel state) {
            onChannelSubscribe(ChannelSubscriber.this, state, SubscribeParams.resubscribeAction, null);
        }
    };
    /**
     * Set by subscribe and cleared by unsubscribe, both synchronized. subscribeChannel and the
     * delayed login path read it without the lock, hence volatile.
     */
    public volatile Connection connection;

    public ChannelSubscriber(String subscribeId) {
        super(subscribeId);
    }

    public synchronized void subscribe(Connection connection, final ConnCallback2 callback) {
        // 订阅使用的连接切换到当前传入的
        this.connection = connection;

        // 订阅对连接所有channel生效的，因此当channel变化时需要进行监听并处理
        // 注意：处理器是订阅出错不管，订阅回调结果由当前流程维护
        final StateRegistry chRegistry = connection.getChannels();
        // The listener is added before the active channels are read below, so channel additions
        // after that read go to channelListener.
        chRegistry.addListener(channelListener);

        // 当前根据连接上所有的可用channel进行订阅操作，如果全部失败，则最终订阅结果是失败，多个成功结果，只取第一个
        final Collection<ConnChannel> channels = chRegistry.activeStates().values();
        final int total = channels.size();
        // With no active channel the callback fails with 2002 at once. The connection and channel
        // listener stay set, so channels that appear later are still resubscribed.
        if (total == 0) {
            final InkeConnException exception = new InkeConnException("no active channel now, retry later...");
            Callbacks.notifyFail(callback, 2002, exception, null);
            return;
        }

        // isOk makes the outer callback fire at most once: the first success claims it, and later
        // successes and failures are dropped.
        final AtomicBoolean isOk = new AtomicBoolean(false);
        // counter counts failures only, and results collects their descriptions for the final
        // error message.
        final AtomicInteger counter = new AtomicInteger(0);
        final CopyOnWriteArraySet<String> results = new CopyOnWriteArraySet<>();
        for (final ConnChannel channel : channels) {
            if (null != channel) {
                // Each channel gets its own wrapper callback, and all the wrappers share isOk,
                // counter and results.
                subscribeChannel(channel, SubscribeParams.subscribeAction, new ConnCallback2() {
                    @Override
                    public void onSuccess(JSONObject msg) {
                        if (isOk.compareAndSet(false, true)) {
                            Callbacks.notifySuccess(callback, null);
                        }
                    }

                    @Override
                    public void onFail(int errCode, Throwable cause, JSONObject msg) {
                        results.add(String.format("code=%s, cause=%s, rsp=%s", errCode, cause, msg));
                        if (isOk.get()) {
                            return;
                        }
                        // Failure is reported only when every channel has failed. Example: with 3
                        // channels, two failures and then a success give success. Three failures
                        // make counter reach 3 and give one -1 failure that lists all three
                        // results.
                        if (counter.incrementAndGet() == total && isOk.compareAndSet(false, true)) {
                            InkeConnException exception = new InkeConnException(results + ", retry later...");
                            Callbacks.notifyFail(callback, -1, exception, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends one subscribe action on one channel, or defers it until the channel logs in. It reads
     * the connection field once and fails at once if unsubscribe already cleared it or the
     * connection is shut down.
     */
    public final void subscribeChannel(final ConnChannel channel,
                                       final UInt16 action,
                                       final ConnCallback2 callback) {
        final Connection connection = this.connection;
        if (null == connection) {
            Callbacks.notifyFail(callback, -1,
                    new InkeConnException("no connection obj, has been unsubscribed?"), null);
            return;
        }
        if (connection.isShutdown()) {
            Callbacks.notifyFail(callback, 2002,
                    new InkeConnException("this connection has been shutdown"), null);
            return;
        }

        if (channel.isLoggedIn()) {
            sendSubscribe(connection, channel, action, callback);
        } else { // channel 尚未登录，等待登录成功后再订阅
            // isDone lets at most one of three paths finish the request: a channel event, a login
            // success, or the recheck after the listener is added.
            final AtomicBoolean isDone = new AtomicBoolean(false);
            final ConnEventListener listener = new ConnEventListener() {
                @Override
                public void onEvent(ConnRecord channelRecord) {
                    // Any ConnEventListener event before login is treated as the channel closing,
                    // and the request fails.
                    channel.removeConnListener(this);
                    if (isDone.compareAndSet(false, true)) {
                        String msg = "subscribe is failed, because channel is closed";
                        Callbacks.notifyFail(callback, -1, new InkeConnException(msg), null);
                    }
                }

                @Override
                public void onLoginSuccess(LoginResultEvent result) {
                    channel.removeConnListener(this);

                    if (isDone.compareAndSet(false, true)) {
                        // The connection is read again here rather than reusing the one captured
                        // above. This honours an unsubscribe or a switch to another connection
                        // during the wait: null or shut down cancels, otherwise the request goes
                        // to the latest connection.
                        final Connection lastConnection = getConnection(ChannelSubscriber.this);
                        if (lastConnection != null && !lastConnection.isShutdown()) {
                            subscribeOnConnection(ChannelSubscriber.this, lastConnection, channel, action, callback);
                        } else {
                            String msg = "subscribe is canceled, because unsubscribe called";
                            Callbacks.notifyFail(callback, -1, new InkeConnException(msg), null);
                        }
                    }
                }
            };

            channel.addListener(listener);
            // 注册监听期间 channel 可能已登录完成，此时直接移除监听并订阅
            if (channel.isLoggedIn() && isDone.compareAndSet(false, true)) {
                channel.removeConnListener(listener);
                // This path sends on the connection captured at entry, unlike the login path.
                sendSubscribe(connection, channel, action, callback);
            }
        }
    }

    /**
     * Forwards to sendSubscribe; the login listener calls it with the connection read at login
     * time.
     */
    public static void subscribeOnConnection(ChannelSubscriber subscriber,
                                             Connection connection,
                                             ConnChannel channel,
                                             UInt16 action,
                                             ConnCallback2 callback) {
        subscriber.sendSubscribe(connection, channel, action, callback);
    }

    /**
     * Forwards to subscribeChannel; channelListener calls it with a null callback.
     */
    public static void onChannelSubscribe(ChannelSubscriber subscriber,
                                          ConnChannel channel,
                                          UInt16 action,
                                          ConnCallback2 callback) {
        subscriber.subscribeChannel(channel, action, callback);
    }

    /**
     * Fails without side effects when not subscribed or when the connection is shut down. In the
     * shut-down case the field and channel listener are kept.
     */
    public synchronized void unsubscribe(final ConnCallback2 callback) {
        final Connection connection = this.connection;
        if (null == connection) {
            String msg = "no subscribe";
            Callbacks.notifyFail(callback, -1, new InkeConnException(msg), null);
            return;
        }

        if (connection.isShutdown()) {
            String msg = "connection is shutdown";
            Callbacks.notifyFail(callback, -1, new InkeConnException(msg), null);
            return;
        }

        // Cleared before any request is sent, so deferred subscribes waiting for login cancel
        // instead of sending.
        this.connection = null;
        // 解绑连接时，首先解除对channel broadcast添加/删除时的监听
        final StateRegistry chRegistry = connection.getChannels();
        chRegistry.removeListener(channelListener);

        // This uses copyStates rather than activeStates. A channel that is not logged in fails in
        // sendUnsubscribe with 2004, which fails the whole unsubscribe.
        final Collection<ConnChannel> channels = chRegistry.copyStates().values();
        final int total = channels.size();
        // No channels means nothing to undo, so success is reported at once.
        if (total == 0) {
            Callbacks.notifySuccess(callback, null);
            return;
        }

        final AtomicInteger counter = new AtomicInteger(0);
        final AtomicBoolean isFail = new AtomicBoolean(false);

        for (final ConnChannel channel : channels) {
            if (null != channel) {
                sendUnsubscribe(connection, channel, new ConnCallback2() {
                    @Override
                    public void onSuccess(JSONObject msg) {
                        // Success needs every channel to succeed. counter counts both outcomes,
                        // and success fires only when it reaches total with no failure seen.
                        // Example: with 2 channels where one fails, the result is one -1 failure
                        // and no success.
                        if (counter.incrementAndGet() == total && !isFail.get()) {
                            Callbacks.notifySuccess(callback, null);
                        }
                    }

                    @Override
                    public void onFail(int errCode, Throwable cause, JSONObject msg) {
                        counter.incrementAndGet();
                        // The first failure is reported once; later failures only advance counter.
                        if (isFail.compareAndSet(false, true)) {
                            InkeConnException exception = new InkeConnException("has channel unsubscribe failed, retry later...");
                            Callbacks.notifyFail(callback, -1, exception, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends one unsubscribe on a logged-in channel. The callback is answered on a send failure, a
     * server result or a timeout. The result path posts a SubscribeResultEvent tagged with
     * unsubscribeAction.
     */
    public final void sendUnsubscribe(final Connection connection,
                                      final ConnChannel channel,
                                      final ConnCallback2 callback) {

        if (!channel.isLoggedIn()) {
            Callbacks.notifyFail(callback, 2004, new InkeConnException("this channel has not logged in"), null);
            return;
        }

        final long start = ByteUtil.nowMillis();
        final long requestId = nextRequestId();
        final InKeConnPacket request = buildRequest(connection, subscribeId, SubscribeParams.unsubscribeAction);
        Logger.debug("ConnSubscriber", String.format(Locale.US, "unSubscribe outbound send, subscribeID = %s", subscribeId));

        channel.sendRequest(request, requestId, new AckListener() {
            @Override
            public void onComplete() {
                Logger.debug("ConnSubscriber", String.format(Locale.US, "unSubscribe outbound success, subscribeID = %s", subscribeId));
            }

            // Send failures and timeouts answer the callback the same way a server failure does,
            // so the aggregate in unsubscribe counts them as failed channels.
            @Override
            public void onFailed(int errCode, String message) {
                Logger.warn("ConnSubscriber", String.format(Locale.US, "unSubscribe send fail, subscribeID = %s, msg = %s", subscribeId, message));
                Callbacks.notifyFail(callback, errCode, new InkeConnException(message), null);
            }

            @Override
            public void onAckResult(InKeConnPacket msg) {
                // Acks whose cmd is not SUBSCRIBE are ignored and leave the callback to the
                // failure or timeout paths.
                if (ActionType.SUBSCRIBE.equals(msg.cmd)) {
                    final boolean success = ByteUtil.isSuccess(msg);
                    final ConnSocketAddress address = channel.getAddress();
                    // Elapsed time is measured from start, which was taken just before the request
                    // was built.
                    connection.onUserEvent(new SubscribeResultEvent(SubscribeParams.unsubscribeAction, success, msg.rescode, ByteUtil.nowMillis() - start, subscribeId, channel.getType(), address.ip, String.valueOf(address.port)));
                    if (success) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFail(3004, new InkeConnException("服务端错误:" + msg.rescode), null);
                    }
                }
            }

            @Override
            public void onAck() {
                Logger.verbose("ConnSubscriber", String.format(Locale.US, "unSubscribe timeout, subscribeID = %s", subscribeId));
                connection.onUserEvent(new UnsubscribeTimeoutEvent(requestId, channel.getType(), channel.getAddress()));
                Callbacks.notifyFail(callback, 1001, new InkeConnException("unsubscribe ack timeout"), null);
            }
        });
        connection.onUserEvent(new UnsubscribeStartEvent(subscribeId, channel.getType()));
    }

    /**
     * Sends one subscribe or resubscribe on a channel assumed to be logged in. It makes no
     * connection or login checks itself, so its callers do them.
     */
    public final void sendSubscribe(final Connection connection,
                                    final ConnChannel channel,
                                    final UInt16 action,
                                    final ConnCallback2 callback) {

        final long start = ByteUtil.nowMillis();
        final long requestId = nextRequestId();
        final InKeConnPacket subRequest = buildRequest(connection, subscribeId, action);

        Logger.info("ConnSubscriber", String.format("subscribe start: subscribeID = %s, action = %s", subscribeId, action));

        channel.sendRequest(subRequest, requestId, new AckListener() {

            @Override
            public void onAckResult(InKeConnPacket msg) {
                // A matching ack both answers the callback and posts a SubscribeResultEvent.
                // ConnectionSubscriber's listener watches that event to stop its handler after a
                // successful subscribe or resubscribe.
                if (ActionType.SUBSCRIBE.equals(msg.cmd)) {
                    // 接收到结果
                    final boolean success = ByteUtil.isSuccess(msg);
                    if (success) {
                        Callbacks.notifySuccess(callback, null);
                        Logger.info("ConnSubscriber", String.format("subscribe success (action = %s), prepared for business. Oh Ye!, subscribeID = %s", action, subscribeId));
                    } else {
                        Callbacks.notifyFail(callback, 3002, new InkeConnException("服务端错误:" + msg.rescode), null);
                        Logger.warn("ConnSubscriber", String.format(Locale.US, "subscribe fail, back msg = %s", msg));
                    }
                    // The callback is answered before the event is posted to the connection.
                    final ConnSocketAddress address = channel.getAddress();
                    connection.onUserEvent(new SubscribeResultEvent(action, success, msg.rescode, ByteUtil.nowMillis() - start, subscribeId, channel.getType(), address.ip, String.valueOf(address.port)));
                }
            }

            @Override
            public void onComplete() {
                // 数据发送成功
                Logger.debug("ConnSubscriber", String.format(Locale.US, "subscribe outbound success, subscribeID = %s, action = %s", subscribeId, action));
            }

            // A send failure passes the channel's errCode straight through.
            @Override
            public void onFailed(int errCode, String cause) {
                // 数据发送失败
                Callbacks.notifyFail(callback, errCode, new InkeConnException(cause), null);
            }

            @Override
            public void onAck() {
                // ack 超时
                Logger.verbose("ConnSubscriber", String.format(Locale.US, "subscribe timeout, subscribeID = %s, action = %s", subscribeId, action));
                // A timeout reports 1001 with an empty JSONObject rather than null, then posts a
                // SubscribeTimeoutEvent, with the requestId in its cost slot (no tracker reads it).
                Callbacks.notifyFail(callback, 1001, new InkeConnException("订阅消息发送超时"), new JSONObject());
                connection.onUserEvent(new SubscribeTimeoutEvent(requestId, channel.getType(), channel.getAddress()));
            }

        });

        // Posted after the request is handed to the channel, for every send, including
        // resubscribes that have no callback.
        connection.onUserEvent(new SubscribeStartEvent(subscribeId, channel.getType()));
    }

    /**
     * Builds fresh params from the id on each call, so every request recomputes topic and liveId.
     */
    public final InKeConnPacket buildRequest(final Connection connection, final String subscribeId, final UInt16 action) {
        final SubscribeParams params = SubscribeParams.create(subscribeId);
        return params.buildRequest(connection, action);
    }

    /**
     * The subscribe ack timeout (ms) of the registered channel config.
     */
    public final long nextRequestId() {
        return ChannelRegistry.requireChannel().getIdleTimeoutMs();
    }

    /**
     * Static accessor the login listener uses to read the live field rather than a captured value.
     */
    public static Connection getConnection(ChannelSubscriber subscriber) {
        return subscriber.connection;
    }
}
