/*
 * Holds the single worker pool that the process shares, created when the class loads.
 */
package app.kit.base.concurrent.executor.pool;

import java.util.concurrent.atomic.AtomicReference;

/** The process-wide worker pool. */
public final class LooperHolder {

    public static final AtomicReference<WorkerExecutor> executorRef = new AtomicReference<>(new WorkerExecutor());

    private LooperHolder() {
    }
}
