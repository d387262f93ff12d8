/*
 * Handles the outcome of one channel's connect attempt to one address for the owning
 * ParallelConnectStrategy2, and decides whether that outcome finishes the attempt group for its
 * key. The stopped flag and the counter coordinate the group: the first success claims the flag,
 * and once the flag is set, later errors and cancels are ignored. Each callback does its
 * bookkeeping while it holds the owner's monitor. Results that arrive from different channels
 * therefore update the shared cancels, failures and connectingTypes one at a time.
 */
package app.conn.strategy.parallel;

import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.sdk.link.client.conn.core.util.Logger;
import app.net.channel.core.Channel2;
import app.conn.Connection;
import app.conn.strategy.parallel.event.ConnectCancel;
import app.conn.strategy.parallel.event.ConnectFail;
import app.conn.strategy.parallel.event.ConnectSuccess;
import app.sdk.net.lib.conn.client.channel.ConnChannel;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ParallelConnectStrategy implements Channel2.ChannelListener {

    public final Connection $cb;

    public final ConnChannel $channel;

    public final ConnSocketAddress $addr;

    public final AtomicBoolean $stopped;

    public final AtomicInteger $typeAlreadySuccessCount;

    public final String $key;

    public final ParallelConnectStrategy2 this$0;

    public ParallelConnectStrategy(ParallelConnectStrategy2 $outer, ConnChannel channel, ConnSocketAddress addr, AtomicBoolean stopped, AtomicInteger typeAlreadySuccessCount, String key, Connection connection) {
        this.this$0 = $outer;
        this.$channel = channel;
        this.$addr = addr;
        this.$stopped = stopped;
        this.$typeAlreadySuccessCount = typeAlreadySuccessCount;
        this.$key = key;
        this.$cb = connection;
    }

    @Override
    public void onSuccess(long host_id) {
        Logger.info("ParallelConnectStrategy", String.format("[%s] connect success -> %s", this.$channel.getId(), this.$addr));
        // The type is finished by the first success, or by the last outstanding attempt.
        boolean firstTry = this.$stopped.compareAndSet(false, true) || this.$typeAlreadySuccessCount.decrementAndGet() <= 0;
        synchronized (this.this$0) {
            // A success that arrives after cancellation is not reported as connected. Its channel
            // is closed and counted as a cancel, and only an attempt that ends the group flushes
            // with the cancelled flag set.
            if (this.this$0.isCancelled()) {
                this.$channel.close();
                this.this$0.runIfAnyConnecting(() -> this.this$0.cancels
                        .add(new ConnectCancel(this.$key, this.$addr, "user cancel: close channel", host_id)));
                if (firstTry) {
                    this.this$0.finishConnecting(this.$key,
                            () -> this.this$0.flush(this.$cb, true));
                }
                return;
            }
            if (firstTry) {
                ConnectSuccess conn = new ConnectSuccess(this.$key, this.$addr, host_id);
                this.this$0.notifySuccessWithFailures(this.$cb, this.$key, conn, this.this$0.failures);
                this.this$0.onChannelConnected(this.$cb, this.$channel, conn);
                // reset runs only after the success and its collected failures have been reported
                // and the channel has been handed to onChannelConnected.
                this.this$0.reset();
                this.this$0.connectingTypes.put(this.$key, false);
            } else {
                this.$channel.close();
                Logger.info("ParallelConnectStrategy",
                        String.format("[%s] connection canceled: because already has faster one -> %s", this.$channel.getId(), this.$addr));
            }
        }
    }

    @Override
    public void onError(long host_id, Exception ex) {
        Logger.info("ParallelConnectStrategy", String.format("[%s] connect failed -> %s", this.$channel.getId(), this.$addr));
        // Once a success has set the flag, a later error neither records anything nor decrements
        // the counter, so it cannot trigger a second finish.
        if (this.$stopped.get()) {
            return;
        }
        // The cancel state and the decrement are both taken before the lock is acquired, and the
        // userCanceled value read here is the one the flush receives. For example, when two
        // attempts both fail, the counter goes from 2 to 1 and then to 0, and only the second
        // attempt reports the failures and finishes the key.
        boolean userCanceled = this.this$0.isCancelled();
        boolean stopRetry = this.$typeAlreadySuccessCount.decrementAndGet() <= 0;
        synchronized (this.this$0) {
            if (userCanceled) {
                this.this$0.runIfAnyConnecting(() -> this.this$0.cancels
                        .add(new ConnectCancel(this.$key, this.$addr, "user cancel: original exp=" + ex, host_id)));
            } else {
                this.this$0.runIfAnyConnecting(() -> this.this$0.failures
                        .add(new ConnectFail(this.$key, this.$addr, new InkeConnException(ex), host_id)));
            }
            if (stopRetry) {
                this.this$0.notifyFailures(this.$cb, this.$key, this.this$0.failures);
                this.this$0.finishConnecting(this.$key,
                        () -> this.this$0.flush(this.$cb, userCanceled));
                this.this$0.connectingTypes.put(this.$key, false);
            }
        }
    }

    @Override
    public void onFailed(long host_id, String msg) {
        Logger.info("ParallelConnectStrategy", String.format("[%s] connect cancel -> %s", this.$channel.getId(), this.$addr));
        if (this.$stopped.get()) {
            return;
        }
        synchronized (this.this$0) {
            this.this$0.runIfAnyConnecting(() -> this.this$0.cancels
                    .add(new ConnectCancel(this.$key, this.$addr, msg, host_id)));
            // Unlike onError, the decrement happens inside the lock and no failure notification is
            // sent. The cancelled state is read only when the flush lambda runs.
            boolean stopRetry = this.$typeAlreadySuccessCount.decrementAndGet() <= 0;
            if (stopRetry) {
                this.this$0.finishConnecting(this.$key,
                        () -> this.this$0.flush(this.$cb, this.this$0.isCancelled()));
                this.this$0.connectingTypes.put(this.$key, false);
            }
        }
    }
}
