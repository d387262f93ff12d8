package app.im.conversation.timer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs one task at a fixed interval on its own thread, from the first start() on; later start()
 * calls change nothing. The task is read at each tick, so setTask may replace it while running.
 */
public class PollingTimer {
    private long interval;
    private volatile Runnable task;
    private ScheduledExecutorService executor;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setTask(Runnable task) {
        this.task = task;
    }

    public synchronized void start() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "im-polling");
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleWithFixedDelay(() -> {
            Runnable current = task;
            if (current != null) {
                try {
                    current.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }
}
