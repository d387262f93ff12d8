/*
 * Runs reconnect attempts for a Connection through Backoff objects, one per key, each created on
 * demand with the retry count, factor and timeout given to the constructor. send throttles full
 * reconnects under one fixed key, and sendTo throttles per-channel reconnects under the reason
 * string. cancel resets every Backoff without removing it, so later calls reuse the same entries.
 * Each attempt reads the pending parameters only when it runs and does nothing if they are null.
 */
package conn.task;

import app.conn.Connection;
import app.timer.Backoff;
import app.base.codec.ConnParam;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

public class TaskScheduler implements TaskRunner {
    private final int retryCount;
    private final float backoffFactor;
    private final int timeout;
    private final ConcurrentHashMap<String, Backoff> tasksByKey;
    private final ScheduledExecutorService executor;

    public TaskScheduler(ScheduledExecutorService executor,
                         int retryCount, float backoffFactor, int timeout) {
        this.retryCount = retryCount;
        this.backoffFactor = backoffFactor;
        this.timeout = timeout;
        this.tasksByKey = new ConcurrentHashMap<>();
        this.executor = executor;
    }

    private Backoff getOrCreateTask(String reason) {
        // Existing keys are served by the plain get, and computeIfAbsent is reached only for a
        // missing key.
        Backoff task = tasksByKey.get(reason);
        // A missing entry is created in one atomic step, so all callers share one Backoff per key.
        if (task == null) {
            task = tasksByKey.computeIfAbsent(reason, k -> new Backoff(retryCount, backoffFactor, timeout));
        }
        return task;
    }

    @Override
    public void cancel() {
        for (Backoff task : tasksByKey.values()) {
            if (task == null) continue;
            task.reset();
        }
    }

    /**
     * 执行全局的 retry 操作
     */
    @Override
    public void send(Connection connection) {
        // All global retries share this fixed key and therefore one Backoff, throttled together.
        final String key = "";
        final Backoff task = getOrCreateTask(key);
        task.runThrottled(executor, () -> {
            final ConnParam param = connection.getPendingParam();
            if (param != null) {
                connection.connect(param);
            }
        });
    }

    /**
     * 执行对某一个具体 channel 的 retry 操作，带有退避算法
     *
     * @param reason Channel#getId
     */
    @Override
    public void sendTo(Connection connection, String reason) {
        final String key = reason;
        final Backoff task = getOrCreateTask(key);
        task.runThrottled(executor, () -> {
            final ConnParam param = connection.getPendingParam();
            if (param != null) {
                // Reconnects only the channel named by reason, whereas send calls connect with the
                // full parameters.
                connection.reconnectWithReason(param, reason);
            }
        });
    }
}
