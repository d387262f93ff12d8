/*
 * Builds Connection objects and wires their listeners. Every connection receives the same id
 * generator, a lazily created shared recorder and an address provider backed by IpManager. A stats
 * listener and the caller's state listeners go to registerListener, and message listeners go to
 * addPendingSend. If event listeners are given, they are attached to each channel as the
 * connection adds it and detached when it is removed. Finally the connection is bound to one
 * process-wide keep-alive manager, which is created on first use from the channel registry's
 * executor.
 */
package app.connection.config;

import conn.keepalive.KeepAliveManager;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.conn.Connection;
import app.conn.address.AddressCache;
import app.sdk.net.lib.conn.client.channel.ConnChannel;
import g.t.m.a.c.d.dispatch.Listener;
import g.t.m.a.c.d.state.ConnStateListener;
import g.t.m.a.c.d.b0.listener.ConnEventListener;
import g.t.m.a.c.d.b0.state.StateRegistry;
import app.channel.stats.ConnectStatsListener;
import app.net.channel.ChannelRegistry;
import app.net.message.MessageFactory;
import app.timer.recorder.LongRecorder;
import app.timer.recorder.TimedLongRecorder;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ConnFactory implements app.conn.ConnFactory {
    /**
     * One generator shared by all connections this factory creates, so the ids it hands out come
     * from a single sequence.
     */
    public static final MessageFactory.SequentialIdGenerator factoryState = new MessageFactory.SequentialIdGenerator();
    public static LongRecorder scheduler;
    public static KeepAliveManager keepAlive;

    @Override
    public Connection create(final List<ConnStateListener> stateListener, final List<Listener> messageListener, final List<ConnEventListener> eventListeners) {
        final Connection conn = new Connection(getScheduler(), factoryState, new IpAddressProvider());
        // The stats listener is registered before the caller's state listeners, so it is always
        // the first one attached.
        conn.registerListener(new ConnectStatsListener(""));
        if (stateListener != null) {
            for (final ConnStateListener stateListener1 : stateListener) {
                if (stateListener1 != null)
                    conn.registerListener(stateListener1);
            }
        }

        if (messageListener != null) {
            // Null lists and null entries are skipped, so callers may pass sparse lists.
            for (final Listener messageListener1 : messageListener) {
                if (messageListener1 != null)
                    conn.addPendingSend(messageListener1);
            }
        }

        if(eventListeners != null) {
            // The event listeners are not added to the connection itself but to each channel as
            // the channel registry reports it. Each channel added gets all non-null listeners, and
            // each channel removed has them taken off again, so they follow channels created later
            // too.
            conn.getChannels().addListener(new StateRegistry.StateListener() {
                @Override
                public void onStateAdded(final ConnChannel connChannel) {
                    //将eventListeners 转移到当前的 connection上去
                    for(final ConnEventListener eventListener : eventListeners) {
                        if(eventListener != null)
                            connChannel.addListener(eventListener);
                    }
                }

                @Override
                public void onStateRemoved(final ConnChannel connChannel) {
                    for(final ConnEventListener eventListener : eventListeners) {
                        if(eventListener != null)
                            connChannel.removeConnListener(eventListener);
                    }
                }
            });
        }
        // 保活: 断线重连
        getKeepAlive().bind(conn);
        return conn;
    }

    /**
     * Synchronized lazy creation means concurrent first callers still get a single
     * KeepAliveManager. The channel registry must already hold a channel when this first runs.
     */
    public static synchronized KeepAliveManager getKeepAlive() {
        if (keepAlive == null) {
            keepAlive = new KeepAliveManager(ChannelRegistry.requireChannel().getExecutor());
        }
        return keepAlive;
    }

    /**
     * The fast path reads the static field without locking. On a miss, the executor is fetched
     * outside the lock, and the field is checked again inside it, so only one TimedLongRecorder is
     * ever stored even when several threads race.
     */
    public static LongRecorder getScheduler() {
        LongRecorder local = ConnFactory.scheduler;
        if(local != null) {
            return local;
        }
        final ScheduledExecutorService scheduler = ChannelRegistry.requireChannel().getExecutor();
        synchronized (ConnFactory.class) {
            local = ConnFactory.scheduler;
            if(local != null) {
                return local;
            } else {
                // Built with a span of 2 minutes and driven by the registry's scheduled executor.
                local = new TimedLongRecorder(2, TimeUnit.MINUTES, scheduler);
                ConnFactory.scheduler = local;
                return local;
            }
        }
    }

    /**
     * Adapts the static IpManager cache to the AddressCache interface, so a Connection looks up
     * addresses per channel type.
     */
    public static final class IpAddressProvider implements AddressCache {
        public IpAddressProvider() {
        }

        @Override
        public List<ConnSocketAddress> get(final String channelType) {
            return IpManager.getAddresses(channelType);
        }

        @Override
        public boolean isEmpty() {
            return IpManager.isCacheEmpty();
        }
    }
}
