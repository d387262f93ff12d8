/*
 * Holds at most one scheduled future per connection in a concurrent map, so one connection's timer
 * can be cancelled alone or all at once.
 */
package app.conn.strategy.timer;

import app.conn.Connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Timers of a connection, on the connection's executor; cancelled when it connects or shuts down.
 */
public class ConnTimer {
    public final ScheduledExecutorService executor;
    public final Map<Connection, ScheduledFuture<?>> pending = new ConcurrentHashMap<>();

    public ConnTimer(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    public void cancelFor(Connection connection) {
        ScheduledFuture<?> future = pending.remove(connection);
        if (future != null) {
            // cancel(false) lets a task already running finish; only runs not yet started are
            // dropped.
            future.cancel(false);
        }
    }

    public void cancelAll() {
        for (ScheduledFuture<?> future : pending.values()) {
            future.cancel(false);
        }
        pending.clear();
    }
}
