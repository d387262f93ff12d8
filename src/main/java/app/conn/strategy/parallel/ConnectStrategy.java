package app.conn.strategy.parallel;

import sdk.net.im.conn.core.base.callback.ConnCallback2;
import app.conn.Connection;

/**
 * Starts and cancels a connection attempt for a Connection, and reports whether it is done.
 */
public interface ConnectStrategy {
    void cancel();

    void connect(Connection connection, ConnCallback2 connCallback2);

    void connectWithReason(Connection connection, ConnCallback2 connCallback2, String str);

    boolean isDone();
}
