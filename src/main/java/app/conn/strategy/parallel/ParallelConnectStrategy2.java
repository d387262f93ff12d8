/*
 * Runs one connect round in which each channel type from the loaded factories is dialed to its
 * resolved addresses in parallel on a pooled executor. connectAll and connectType record the types
 * still owing an outcome in pendingTypes, and a type leaves the round through finishConnecting,
 * where only the call that empties the set runs its completion action, here flushAll. Failures and
 * cancels collect in shared lists and reach the Connection in one batch through flush. A connected
 * channel is placed in the connection's registry by onChannelConnected, which closes any duplicate
 * of the same type. The methods that open, close or read the round are synchronized on the
 * strategy, and cancel makes later connectAll and connectType calls return at once.
 */
package app.conn.strategy.parallel;

import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.net.channel.ChannelConfig2;
import app.net.channel.ChannelRegistry;
import app.conn.Connection;
import app.conn.address.AddressSelector;
import app.sdk.net.lib.conn.client.channel.ConnChannel;
import app.net.channel2.ChannelBuilder;
import app.net.channel2.ChannelFactoryLoader;
import g.t.m.a.c.d.b0.state.StateRegistry;
import app.conn.strategy.parallel.event.ConnectCancel;
import app.conn.strategy.parallel.event.ConnectFail;
import app.conn.strategy.parallel.event.ConnectFailures;
import app.conn.strategy.parallel.event.ConnectStartEvent;
import app.conn.strategy.parallel.event.ConnectSuccess;
import app.conn.strategy.parallel.event.ConnectSuccessWithFailures;
import app.base.codec.ConnParam;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;
import app.base.thread.pool.looper.executor.LooperHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ParallelConnectStrategy2 implements ConnectStrategy {

    /**
     * Null means no round is open. connectAll sets it to the factory names not already connecting or active (null if none), and
     * connectType sets it when its type is the only factory. finishConnecting empties it one type
     * at a time.
     */
    public volatile Set<String> pendingTypes = null;
    /**
     * A type is marked true once connectType has submitted its tasks; connectAll and connectType
     * then skip that type.
     */
    public final ConcurrentHashMap<String, Boolean> connectingTypes = new ConcurrentHashMap<>();
    /**
     * Set only by cancel and checked at the start of connectAll and connectType; reset does not
     * clear it.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Gains a failure only while its type is pending (through runIfPending); sendFailures delivers
     * a copy and empties it, and reset clears it.
     */
    public final CopyOnWriteArrayList<ConnectFail> failures = new CopyOnWriteArrayList<>();
    /**
     * Delivered by notifyCancels, which copies and then empties it; reset clears it as well.
     */
    public final CopyOnWriteArrayList<ConnectCancel> cancels = new CopyOnWriteArrayList<>();
    public final AddressSelector addressResolver;

    public ParallelConnectStrategy2(AddressSelector addressResolver) {
        this.addressResolver = addressResolver;
    }

    @Override
    public void cancel() {
        cancelled.set(true);
    }

    /**
     * Each returned address later gets its own ConnectTask; an empty list fails the type without
     * dialing.
     */
    public final List<ConnSocketAddress> resolveAddresses(String type) {
        return this.addressResolver.select(type, 4);
    }

    /**
     * Ends the round as not connected; connectType passes it to finishConnecting, so it runs only
     * when the last pending type is removed.
     */
    public final synchronized void flushAll(Connection connection) {
        flush(connection, false);
    }

    /**
     * A fresh start event is built per call and sent before any dial or failure for the type is
     * reported.
     */
    public final void notifyConnectStart(Connection connection, String type, List<ConnSocketAddress> addresses) {
        final ConnectStartEvent event = new ConnectStartEvent();
        connection.onChannelConnectStart(event);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Drops an open round and any undelivered failures and cancels without telling the connection;
     * cancelled and connectingTypes keep their values.
     */
    public final synchronized void reset() {
        pendingTypes = null;
        failures.clear();
        cancels.clear();
    }

    /**
     * Example: with factories A, B and C, and B already active, pendingTypes becomes {A, C};
     * connectType runs for all three and returns early for B, and the round closes once A and C
     * have each gone through finishConnecting.
     */
    @Override
    public synchronized void connectAll(Connection connection, ConnParam callback) {
        if (isCancelled()) {
            return;
        }
        // isConnecting is true while a round is open, so a second call cannot start an overlapping
        // round.
        if (isConnecting()) {
            return;
        }

        // An empty factory map means nothing can be dialed, so no round is opened.
        final Set<String> channelTypes = ChannelFactoryLoader.getFactories().keySet();
        if (channelTypes.isEmpty()) {
            return;
        }
        Logger.info("ParallelConnectStrategy", String.format("connect all: %s", channelTypes));
        pendingTypes = new HashSet<>(channelTypes);
        // Types already connecting or holding an active channel give no outcome in this round.
        for (String channelType : channelTypes) {
            if (isConnecting(channelType) || hasActiveChannel(connection, channelType)) {
                pendingTypes.remove(channelType);
            }
        }
        // If every type was skipped, no outcome would ever close the round, so it is closed at
        // once instead of leaving isConnecting true and blocking later calls.
        if (pendingTypes.isEmpty()) {
            pendingTypes = null;
            return;
        }
        // This loops over every type, not only the pending ones; connectType's own checks make it
        // return early for the skipped ones.
        for (String channelType : channelTypes) {
            connectType(connection, callback, channelType);
        }
    }

    /**
     * Runs the action under the strategy lock and only while the type is still in the open round,
     * so reports for a type outside the round, or arriving after it closed, are dropped.
     */
    public final synchronized void runIfPending(String type, Runnable action) {
        final boolean shouldRun = pendingTypes != null && pendingTypes.contains(type);
        if (shouldRun) {
            action.run();
        }
    }

    /**
     * Copies the list and then clears it before calling back, so the connection gets a list that
     * later additions cannot change and each failure is delivered once.
     */
    public final void sendFailures(Connection connection, List<ConnectFail> fails) {
        final List<ConnectFail> failuresClone = new ArrayList<>(fails);
        fails.clear();
        connection.onConnectFailed(failuresClone);
    }

    /**
     * The early returns for cancelled, already dialing, already active or missing factory come
     * before pendingTypes is touched, so they neither open nor close a round.
     */
    @Override
    public synchronized void connectType(Connection connection, ConnParam callback, String type) {
        if (isCancelled()) {
            Logger.info("ParallelConnectStrategy", String.format("connect %s is cancelled", type));
            return;
        }

        if (isConnecting(type)) {
            Logger.info("ParallelConnectStrategy", String.format("connect %s is connecting, so cancel", type));
            return;
        }

        if (hasActiveChannel(connection, type)) {
            Logger.info("ParallelConnectStrategy", String.format("has %s type channel, so cancel this connecting", type));
            return;
        }

        final ChannelBuilder factory = ChannelFactoryLoader.find(type);
        if (factory == null) {
            Logger.error("ParallelConnectStrategy", String.format("no channel factory, connect %s failed", type));
            return;
        }

        // A direct call with no open round opens one only when this type is the sole factory.
        // Example: names {A} and type A give pendingTypes {A}, but names {A, B} leave it null, so
        // runIfPending and finishConnecting then do nothing for the type.
        if (pendingTypes == null) {
            final Set<String> types = ChannelFactoryLoader.getNames();
            if (types.contains(type)) {
                if (types.size() == 1) {
                    final CopyOnWriteArraySet<String> pendingTypes = new CopyOnWriteArraySet<>();
                    pendingTypes.add(type);
                    this.pendingTypes = pendingTypes;
                }
            }
        }

        final ChannelConfig2 channelConfig = ChannelRegistry.requireChannel();
        final List<ConnSocketAddress> addresses = resolveAddresses(type);
        // The start is reported before the network check, so it is sent even when the type then
        // fails at once.
        notifyConnectStart(connection, type, addresses);

        // With no network, each address gets a NoNetWorkException fail with cost 0, or a single
        // fail on the empty address when none resolved; the connection is told at once, but the
        // round's list gains them only while the type is pending.
        if (!ByteUtil.isNetworkAvailable(ChannelRegistry.getContext())) {
            Logger.warn("ParallelConnectStrategy", String.format("网络未连接, connect %s failed", type));
            if (addresses.isEmpty()) {
                final ConnectFail fail = new ConnectFail(type, ConnSocketAddress.emptyAddress, new InkeConnException.NoNetWorkException(), 0);
                notifyFailure(connection, type, fail);
                runIfPending(type, () -> failures.add(fail));
            } else {
                final List<ConnectFail> failList = new ArrayList<>();
                for (ConnSocketAddress address : addresses) {
                    final ConnectFail fail = new ConnectFail(type, address, new InkeConnException.NoNetWorkException(), 0);
                    failList.add(fail);
                    runIfPending(type, () -> failures.add(fail));
                }
                notifyFailures(connection, type, failList);
            }
            // Removes the type from the round, and if it was the last one, flushAll delivers the
            // round's failures in one batch.
            finishConnecting(type, () -> flushAll(connection));
            return;
        }

        if (addresses.isEmpty()) {
            Logger.warn("ParallelConnectStrategy", String.format("empty addresses, connect %s failed", type));
            final ConnectFail fail = new ConnectFail(type, ConnSocketAddress.emptyAddress, new InkeConnException.InvalidConnAddressException("empty addresses"), 0);
            notifyFailure(connection, type, fail);
            runIfPending(type, () -> failures.add(fail));
            finishConnecting(type, () -> flushAll(connection));
            return;
        }

        // Shared by all tasks of this type: the counter starts at the number of addresses and once
        // starts false, and both reach each task and its channel callback.
        final AtomicInteger counter = new AtomicInteger(addresses.size());
        final AtomicBoolean once = new AtomicBoolean(false);
        final ThreadPoolExecutor executor = LooperHolder.pool.get();

        Logger.warn("ParallelConnectStrategy", String.format("[%s] ready to connect -> %s", type, addresses));

        // Marked before submitting, so later connectType or connectAll calls skip this type.
        connectingTypes.put(type, true);

        // One task per address, all on the looper pool and racing each other.
        for (ConnSocketAddress serverInfo : addresses) {
            executor.submit(new ConnectTask(this, factory, channelConfig, serverInfo, callback, connection, once, counter, type));
        }
    }

    /**
     * Not synchronized, so the dials run in parallel. The channel is built with the connection's
     * sequence and a method reference to its listener sequence, then connected with a callback
     * that carries the shared once, counter and type.
     */
    public void startConnect(ChannelBuilder factory,
                             ChannelConfig2 channelConfig,
                             ConnSocketAddress serverInfo,
                             ConnParam callback,
                             Connection connection,
                             AtomicBoolean once,
                             AtomicInteger counter,
                             String type) {
        final ConnChannel channel = factory.newChannel(
                channelConfig, serverInfo, callback, connection.getSequence(),
                connection::getListenerSeq
        );
        Logger.warn("ParallelConnectStrategy", String.format("[%s] start to connect -> %s", channel.getId(), serverInfo));
        channel.connect(new ParallelConnectStrategy(this, channel, serverInfo, once, counter, type, connection));
    }

    /**
     * Drops null fails and fails of another type, then sends the rest in one event; if none match,
     * the event still goes out with an empty list.
     */
    public final synchronized void notifyFailure(Connection connection, String type, ConnectFail... fails) {
        final ConnectFailures failures = new ConnectFailures();
        failures.fails = new ArrayList<>();
        for (ConnectFail fail : fails) {
            if (fail != null && type.equals(fail.type)) {
                failures.fails.add(fail);
            }
        }
        connection.onChannelConnectFailed(failures);
    }

    /**
     * Applies the same filter as notifyFailure, taking a list instead of varargs.
     */
    public final synchronized void notifyFailures(Connection connection, String type, List<ConnectFail> fails) {
        final ConnectFailures failures = new ConnectFailures();
        failures.fails = new ArrayList<>();
        for (ConnectFail fail : fails) {
            if (fail != null && type.equals(fail.type)) {
                failures.fails.add(fail);
            }
        }
        connection.onChannelConnectFailed(failures);
    }

    /**
     * Only fails of the given type are bundled with the success; the connection receives the
     * bundle through onChannelConnectSuccess.
     */
    public final synchronized void notifySuccessWithFailures(Connection connection, String type, ConnectSuccess success, List<ConnectFail> fails) {
        final ConnectSuccessWithFailures successWithFailures = new ConnectSuccessWithFailures();
        successWithFailures.type = type;
        successWithFailures.success = success;
        successWithFailures.fails = new ArrayList<>();
        for (ConnectFail fail : fails) {
            if (fail != null && type.equals(fail.type)) {
                successWithFailures.fails.add(fail);
            }
        }
        connection.onChannelConnectSuccess(successWithFailures);
    }

    /**
     * Runs the action while any round is open, whatever the type.
     */
    public final synchronized void runIfAnyConnecting(Runnable action) {
        if (pendingTypes != null) {
            action.run();
        }
    }

    /**
     * Only the caller whose removal empties the set runs the action. Example: with pending {A, B},
     * finishing A leaves {B} and skips the action; finishing B sets the set to null and runs it;
     * finishing A again, or with no round, does nothing.
     */
    public final synchronized void finishConnecting(String type, Runnable runnable) {
        if (pendingTypes == null) {
            return;
        }

        boolean isClean = false;
        if (pendingTypes.remove(type)) {
            if (pendingTypes.isEmpty()) {
                pendingTypes = null;
                isClean = true;
            }
        }

        if (isClean) {
            runnable.run();
        }
    }

    /**
     * Keeps at most one live channel per type in the registry: a new channel yields to an active
     * one already there, otherwise it replaces the old entry, and an active replaced channel is
     * closed.
     */
    public final synchronized void onChannelConnected(Connection connection, ConnChannel channel, ConnectSuccess success) {
        final StateRegistry channels = connection.getChannels();
        final String type = channel.getType();
        ConnChannel oldChannel = channels.getState(type);
        if (oldChannel != null && oldChannel.isActive()) {
            // 如果通道池里已存在良好状态的同类型通道，则关闭当前这条
            channel.close();
            Logger.warn("ParallelConnectStrategy", String.format("channel pool has active %s channel, so close newer %s", type, channel.getId()));
            return;
        }

        oldChannel = channels.putState(channel);
        if (oldChannel != null && oldChannel.isActive()) {
            oldChannel.close();
        }

        // The connection hears of the success, with a copy of the failures so far, only while the
        // type is pending; this does not remove the type from the round.
        runIfPending(type, () ->
                connection.onChannelConnected(success, new ArrayList<>(failures)));
    }

    /**
     * Example: when not connected, with 2 fails and 1 cancel, only onConnectFailed runs with the 2
     * fails and the cancel stays queued; when connected, failures are kept and only cancels are
     * delivered.
     */
    public final synchronized void flush(Connection connection, boolean isConnected) {
        // Cleared first, so any later finishConnecting finds no round and a new round can start.
        pendingTypes = null;
        final CopyOnWriteArrayList<ConnectFail> fails = failures;
        final CopyOnWriteArrayList<ConnectCancel> cancels = this.cancels;
        if (isConnected) {
            if (!cancels.isEmpty()) {
                notifyCancels(connection, cancels);
            }
            return;
        }

        if (fails.isEmpty() && !cancels.isEmpty()) {
            notifyCancels(connection, cancels);
        } else if (!fails.isEmpty()) {
            sendFailures(connection, fails);
        }
    }

    /**
     * Uses the same copy-then-clear order as sendFailures, so each cancel is delivered once.
     */
    public final void notifyCancels(Connection connection, List<ConnectCancel> cancels) {
        final List<ConnectCancel> cancelsClone = new ArrayList<>(cancels);
        cancels.clear();
        connection.onConnectCancelled(cancelsClone);
    }

    /**
     * True while a round is open, however many of its types are still dialing.
     */
    @Override
    public synchronized boolean isConnecting() {
        return pendingTypes != null;
    }

    /**
     * A type with no entry counts as not connecting.
     */
    public synchronized boolean isConnecting(String type) {
        Boolean connecting = connectingTypes.get(type);
        return connecting != null && connecting;
    }

    /**
     * Uses the same active test as onChannelConnected, so a type whose registered channel is
     * active is not dialed again.
     */
    public final boolean hasActiveChannel(Connection connection, String type) {
        StateRegistry channels = connection.getChannels();
        ConnChannel oldChannel = channels.getState(type);
        return oldChannel != null && oldChannel.isActive();
    }
}
