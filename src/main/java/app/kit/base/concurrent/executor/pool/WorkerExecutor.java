package app.kit.base.concurrent.executor.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs background work off the main thread on a small pool of daemon threads. */
public final class WorkerExecutor {

    private final AtomicInteger count = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "worker-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public Future<?> submit(Runnable task) {
        return pool.submit(task);
    }
}
