package app.tcp.ping.client.core.util.timer;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task once the timeout has passed, unless cancelled first. One-shot: once cancelled (even before it was
 * scheduled, as when a reply beats the scheduling), it stays cancelled.
 */
public class TimeoutTimer {
    private final ScheduledExecutorService executor;
    private final long timeout;
    private final TimeUnit unit;
    private ScheduledFuture<?> future;
    private boolean cancelled;

    public TimeoutTimer(ScheduledExecutorService executor, long timeout, TimeUnit unit) {
        this.executor = executor;
        this.timeout = timeout;
        this.unit = unit;
    }

    public synchronized void schedule(Runnable task) {
        if (!cancelled) {
            future = executor.schedule(task, timeout, unit);
        }
    }

    public synchronized void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }

    /** In the unit it was made with. */
    public long getTimeout() {
        return timeout;
    }
}
