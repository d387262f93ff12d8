/*
 * Throttles a task with a growing delay in milliseconds: runThrottled runs the task at once if at
 * least the current delay has passed since the previous run and then grows the delay; otherwise it
 * schedules a single re-check for the remaining time. increase starts at initialDelay and
 * multiplies up to maxDelay, and reset goes back to the start and passes any pending re-check to
 * ByteUtil.cancel.
 */
package app.timer;

import app.sdk.link.client.conn.core.util.ByteUtil;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Backoff {
    public final int initialDelay;
    public final float multiplier;
    public final int maxDelay;

    /**
     * -1 means not started; delay and increase both treat any value of 0 or less as initialDelay.
     */
    public int currentDelay = -1;
    public volatile long lastRunAt;
    public volatile ScheduledFuture<?> pending;

    public Backoff(int initialDelay, float multiplier, int maxDelay) {
        this.initialDelay = initialDelay;
        this.multiplier = multiplier;
        this.maxDelay = maxDelay;
    }

    /**
     * With initialDelay 1000, multiplier 1.5 and maxDelay 5000 the delay goes 1000, 1500, 2250,
     * 3375, then 5000 because 5062 is capped.
     */
    public synchronized void increase() {
        if (currentDelay <= 0) {
            currentDelay = initialDelay;
        } else {
            // 把新的delay计算出来，并且确保不超过最大值maxDelay
            currentDelay = Math.min((int) (currentDelay * multiplier), maxDelay);
        }
    }

    public synchronized int delay() {
        if (currentDelay <= 0) {
            currentDelay = initialDelay;
        }
        return currentDelay;
    }

    public synchronized void reset() {
        currentDelay = -1;
        cancelPending();
    }

    public synchronized void cancelPending() {
        ByteUtil.cancel(pending);
    }

    /**
     * 以限速的方式执行某个任务，执行完成后会自动进行increase
     *
     * @param scheduler 执行任务的 Executor
     * @param task 要执行的任务，Runnable
     */
    public void runThrottled(ScheduledExecutorService scheduler, Runnable task) {
        long passed;
        boolean due;
        synchronized (this) {
            long now = ByteUtil.now();
            passed = now - lastRunAt;
            due = passed >= delay();
            if (due) {
                lastRunAt = ByteUtil.now();
            }
        }
        if (due) {
            // The task runs outside the lock, so a slow task does not block other callers.
            task.run();
            increase();
        } else {
            long next = delay() - passed;
            synchronized (this) {
                // An unfinished re-check is already queued, so further calls are merged into it.
                if (pending != null) {
                    if (!pending.isDone()) {
                        return;
                    }
                }
                pending = scheduler.schedule(() -> {
                    // No longer waiting: a re-check that finds the delay grown meanwhile reschedules.
                    pending = null;
                    runThrottled(scheduler, task);
                }, next, TimeUnit.MILLISECONDS);
            }
        }
    }
}
