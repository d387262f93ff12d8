/*
 * Debounces a task: each schedule call hands the previous future, if unfinished, to
 * ByteUtil.cancel and then arms the new task after the fixed delay. The delay and unit are fixed
 * at construction, and cancel passes the current future to ByteUtil.cancel.
 */
package app.timer;

import app.sdk.link.client.conn.core.util.ByteUtil;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 延时执行
 */
public class DelayedRunner {
    public final long delay;
    public final TimeUnit unit;
    public final ScheduledExecutorService scheduler;
    /**
     * The most recently armed task, replaced on each schedule call.
     */
    public ScheduledFuture<?> future;

    /**
     * 创建 DelayedRunner，准备好延时的参数。
     *
     * @param scheduler  延时的定时器线程池。
     * @param delay 延时的时间长度。
     * @param unit  时间单位。
     */
    public DelayedRunner(ScheduledExecutorService scheduler, long delay, TimeUnit unit) {
        this.scheduler = scheduler;
        this.delay = delay;
        this.unit = unit;
    }

    /**
     * Same as the long form; the int delay is widened to long.
     */
    public DelayedRunner(ScheduledExecutorService scheduler, int delay, TimeUnit unit) {
        this.scheduler = scheduler;
        this.delay = delay;
        this.unit = unit;
    }

    public synchronized void schedule(Runnable task) {
        if (future != null) {
            if (!future.isDone()) {
                ByteUtil.cancel(future);
            }
        }
        future = scheduler.schedule(task, delay, unit);
    }

    public synchronized void cancel() {
        ByteUtil.cancel(future);
    }

    /**
     * e.g. a delay of 3 with SECONDS gives 3000.
     */
    public long getDelayMillis() {
        return unit.toMillis(delay);
    }
}
