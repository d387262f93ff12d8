package app.conn.strategy.parallel;

import app.base.codec.ConnParam;
import app.conn.Connection;

/**
 * Starts and cancels a connection attempt for a Connection, and reports whether it is done.
 */
public interface ConnectStrategy {
    void cancel();

    void connectAll(Connection connection, ConnParam connCallback2);

    void connectType(Connection connection, ConnParam connCallback2, String str);

    boolean isDone();
}
