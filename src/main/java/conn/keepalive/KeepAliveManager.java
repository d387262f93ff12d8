/*
 * Watches one bound Connection and reopens its channels when they drop. bind puts a listener on
 * the connection's StateRegistry, which attaches or detaches a per-channel listener as channels
 * come and go; it also starts a one-second repeating check and an app-foreground listener, and
 * release or a later bind undoes all of this. The check runs on each timer tick, on each switch to
 * foreground and on each ConnRecord event from a watched channel. With no active channel it
 * reconnects the whole connection; otherwise it retries each configured channel type that is
 * missing or inactive and still has addresses. Timeout and handshake-error events instead close
 * the affected channel and retry it by type.
 */
package conn.keepalive;

import android.text.TextUtils;

import app.lifecycle.core.state.AppStateMonitor;
import app.lifecycle.core.state.AppStateListener;
import g.t.m.a.c.d.b0.listener.ConnEventListener;
import g.t.m.a.c.d.b0.state.StateRegistry;
import app.base.codec.ConnParam;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;
import app.conn.Connection;
import app.sdk.net.lib.conn.client.channel.ConnChannel;
import app.conn.info.ConnRecord;
import app.conn.handshake.event.HandshakeErrorEvent;
import app.net.channel.core.event.ChannelEventListener;
import app.timer.TimeoutEvent;
import app.net.channel2.ChannelFactoryLoader;
import app.connection.config.IpManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class KeepAliveManager {
    /**
     * Runs the repeating check; it is supplied by the caller and is never shut down here.
     */
    final ScheduledExecutorService scheduler;

    /**
     * The bound connection, or null when unbound; it is written only under the instance monitor,
     * while the channel listener reads it without locking and so must cope with null.
     */
    private Connection connection;

    /**
     * Guards timerFuture only, separately from the instance monitor that bind, release and
     * checkConnections use.
     */
    private final Object lock = new Object();
    private ScheduledFuture<?> timerFuture;

    /**
     * 记录所有事件监听器的注册状态，用于判空，防止重复注册
     */
    private final Set<String> registeredChannelIds = new HashSet<>();
    /**
     * Registries are told apart only by the string form of their hashCode, and a hash already
     * recorded is not listened to again.
     */
    private final Set<String> registeredGroupIds = new HashSet<>();

    /**
     * Each listener is created once per manager, so the same object can later be passed to the
     * matching remove call.
     */
    private final AppStateListener foregroundListener = createForegroundListener();
    private final ConnEventListener channelListener = createChannelListener();
    private final StateRegistry.StateListener groupListener = createGroupListener();  // 监听 group 中 channel 的变化，同步增删对 channel 的监听

    public KeepAliveManager(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
    }

    private AppStateListener createForegroundListener() {
        return new AppStateListener() {
            @Override
            public void onForeground() {
                // Runs a check at once on foreground instead of waiting for the next timer tick.
                triggerCheck(KeepAliveManager.this);
            }

            // Going to background changes nothing; the one-second timer keeps running.
            @Override
            public void onBackground() {

            }
        };
    }

    private ConnEventListener createChannelListener() {
        return new ConnEventListener() {
            @Override
            public void onEvent(ConnRecord record) {
                // Any connection state change on a watched channel triggers an immediate check.
                triggerCheck(KeepAliveManager.this);
            }

            @Override
            public void onUserEvent(Object event) {
                // Only these two event types are acted on, and the type each carries is also used
                // as the channel's key in the registry.
                if (event instanceof TimeoutEvent || event instanceof HandshakeErrorEvent) {
                    final String type;
                    if (event instanceof TimeoutEvent) {
                        type = ((TimeoutEvent) event).type;
                    } else {
                        type = ((HandshakeErrorEvent) event).type;
                    }

                    final Connection connection = getConnection(KeepAliveManager.this);
                    // A null or shut-down connection means there is nothing to repair.
                    if (connection == null || connection.isShutdown()) return;
                    Logger.warn("KeepConnectionActive", String.format("\u2757\ufe0f\u2757\ufe0f watch event: %s, close and try reconnect %s ...", event, type));

                    // The channel is removed from the registry before closing, so later checks no
                    // longer find this type in the copied map; if the removed channel is null or
                    // already inactive, nothing more happens here and a later check decides
                    // whether to retry.
                    ConnChannel channel = connection.getChannels().removeState(type);
                    if (channel != null && channel.isActive()) {
                        // For quic the retry runs from a listener on the channel, attached before
                        // close() so that events emitted while closing reach it; other types close
                        // and retry straight away.
                        if ("quic".equalsIgnoreCase(type)) {
                            channel.addListener(new ChannelEventListener() {
                                @Override
                                public void onEvent(ConnRecord record) {
                                    connection.retryWithReason(type);
                                }
                            });
                            channel.close();
                        } else {
                            channel.close();
                            connection.retryWithReason(type);
                        }
                    }
                }
            }
        };
    }

    /**
     * These static bridges let the anonymous listeners call into the enclosing instance.
     */
    static void triggerCheck(KeepAliveManager instance) {
        instance.checkConnections();
    }

    static Connection getConnection(KeepAliveManager instance) {
        return instance.connection;
    }

    static void addChannel(KeepAliveManager instance, ConnChannel channel) {
        instance.addChannel(channel);
    }

    static void removeChannel(KeepAliveManager instance, ConnChannel channel) {
        instance.removeChannel(channel);
    }

    private void registerForeground() {
        AppStateMonitor.getInstance().addListener(foregroundListener);
    }

    private void unregisterForeground() {
        AppStateMonitor.getInstance().removeListener(foregroundListener);
    }

    /**
     * Called from the timer thread, the foreground listener and channel events; the instance
     * monitor keeps it from running while bind or release swaps the connection.
     */
    private void checkConnections() {
        synchronized (this) {
            if (connection == null) return;
            if (connection.isShutdown()) return;
            // With no active channel at all, a full connect with the pending parameters replaces
            // per-channel retries; if there are no pending parameters, nothing is done this round.
            if (!connection.hasActiveChannel()) {
                ConnParam param = connection.getPendingParam();
                if (param != null) {
                    Logger.info("KeepConnectionActive", "all channels are inactive, now try to reconnect");
                    connection.connect(param);
                }
                return;
            }

            Map<String, ConnChannel> map = connection.getChannels().copyStates();

            // Every channel type with a registered factory is expected to be up. Example:
            // factories tcp and quic, the map holding only an active tcp channel, and addresses
            // known for quic; quic is retried with reason quic and tcp is left alone. Types with
            // no addresses and empty keys are skipped.
            for (String key : ChannelFactoryLoader.getFactories().keySet()) {
                if (TextUtils.isEmpty(key)) continue;
                ConnChannel channel = map.get(key);
                if ((channel == null || !channel.isActive()) && !IpManager.hasNoAddresses(key)) {
                    Logger.info("KeepConnectionActive", String.format("%s channel is inactive, now reconnect", key));
                    connection.retryWithReason(key);
                }
            }
        }
    }

    private void cancelTimer() {
        synchronized (lock) {
            ByteUtil.cancelFuture(timerFuture);
        }
    }

    /**
     * Cancelling any previous future first keeps at most one repeating check; the first run comes
     * after one second, then one each second, and by ScheduledExecutorService rules an exception
     * escaping checkConnections stops later runs.
     */
    private void startTimer() {
        synchronized (lock) {
            ByteUtil.cancelFuture(timerFuture);
            timerFuture = scheduler.scheduleAtFixedRate(this::checkConnections, 1, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * 绑定 Connection，对它进行 Channel 监听，同时保持 Connection 以方便进一步的管理
     */
    public synchronized void bind(Connection connection) {
        // Binding the same connection again returns here, so listeners and the timer are not
        // registered twice.
        if (this.connection == connection) return;
        if (this.connection != null) {
            // 如果有旧的则先销毁
            unbind(this.connection);
        }
        this.connection = connection;

        // add
        StateRegistry states = connection.getChannels();
        // Both the registry and its current channels get listeners; channels added later are
        // picked up through the group listener.
        Collection<ConnChannel> channels = states.copyStates().values();
        addGroup(states);
        addChannels(channels);

        // 开始定时器，每秒执行
        startTimer();

        // 注册应用程序前后台切换监听
        registerForeground();
    }

    public synchronized void release() {
        if (connection == null) return;

        // The field is cleared before unbinding, under the instance monitor, so a check or channel
        // event that comes afterwards finds no connection and stops.
        Connection temp = this.connection;
        this.connection = null;

        unbind(temp);
    }

    /**
     * Leaves the connection field alone; release clears it first and bind overwrites it
     * afterwards.
     */
    private void unbind(Connection connection) {
        // remove group listener
        StateRegistry states = connection.getChannels();
        Collection<ConnChannel> channels = states.copyStates().values();
        removeGroup(states);
        // remove all channels listener
        removeChannels(channels);
        // 停止定时器
        cancelTimer();
        // 移除前后台切换监听
        unregisterForeground();
    }

    /**
     * 为每一个 channel 添加监听
     */
    private void addChannels(Collection<ConnChannel> channels) {
        for (ConnChannel channel : channels) {
            if (channel == null) continue;
            addChannel(channel);
        }
    }

    /**
     * 添加对 channel 的监听
     */
    private void addChannel(ConnChannel channel) {
        // A duplicate id returns early, so a channel reported both at bind time and by the group
        // listener gets one listener.
        final String id = channel.getId();
        synchronized (registeredChannelIds) {
            if (registeredChannelIds.contains(id)) {
                return;
            }
            registeredChannelIds.add(id);
        }
        channel.addListener(channelListener);
    }

    /**
     * 移除一个 channel 的事件监听
     */
    private void removeChannel(ConnChannel channel) {
        // Dropping the id after detaching lets a channel with the same id be watched again if it
        // returns to the registry.
        String id = channel.getId();
        channel.removeConnListener(channelListener);
        synchronized (registeredChannelIds) {
            registeredChannelIds.remove(id);
        }
    }

    /**
     * 移除所有 channel 的事件监听
     */
    private void removeChannels(Collection<ConnChannel> channels) {
        // Detaches the listener from each given channel, then forgets all recorded ids at once.
        for (ConnChannel channel : channels) {
            if (channel == null) continue;
            channel.removeConnListener(channelListener);
        }
        synchronized (registeredChannelIds) {
            registeredChannelIds.clear();
        }
    }

    /**
     * 移除对 group 的监听
     */
    private void removeGroup(StateRegistry group) {
        // Uses the same hashCode-based id as addGroup, so removal matches the earlier
        // registration.
        String id = String.valueOf(group.hashCode());
        group.removeListener(groupListener);
        synchronized (registeredGroupIds) {
            registeredGroupIds.remove(id);
        }
    }

    /**
     * 对于 group 也需要关心，因为 group 中的 channel 会动态变化
     */
    private void addGroup(StateRegistry group) {
        String id = String.valueOf(group.hashCode());
        synchronized (registeredGroupIds) {
            if (registeredGroupIds.contains(id)) return;
            registeredGroupIds.add(id);
        }
        group.addListener(groupListener);
    }

    private StateRegistry.StateListener createGroupListener() {
        return new StateRegistry.StateListener() {
            @Override
            public void onStateAdded(ConnChannel channel) {
                // Keeps per-channel listeners in step with the registry as channels are added or
                // removed after bind.
                addChannel(KeepAliveManager.this, channel);
            }

            @Override
            public void onStateRemoved(ConnChannel channel) {
                removeChannel(KeepAliveManager.this, channel);
            }
        };
    }
}
