/*
 * Lazily builds one pool of four daemon threads named "conn-looper" on the first get() of pool,
 * and every later call returns that same executor; idle threads, core ones included, end after 30
 * s.
 */
package app.base.thread.pool.looper.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The shared pool the parallel connect runs its attempts on.
 */
public final class LooperHolder {
    private static volatile ThreadPoolExecutor executor;

    public static final Supplier<ThreadPoolExecutor> pool = () -> {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check inside keeps two first callers from both creating a pool.
        if (executor == null) {
            synchronized (LooperHolder.class) {
                if (executor == null) {
                    ThreadPoolExecutor created = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(), r -> {
                                Thread thread = new Thread(r, "conn-looper");
                                thread.setDaemon(true);
                                return thread;
                            });
                    created.allowCoreThreadTimeOut(true);
                    executor = created;
                }
            }
        }
        return executor;
    };
}
