package app.conn.strategy.parallel;

import app.base.codec.ConnParam;
import app.conn.Connection;

/**
 * Starts and cancels a connection attempt for a Connection, and reports whether one is under way.
 */
public interface ConnectStrategy {
    void cancel();

    void connectAll(Connection connection, ConnParam param);

    void connectType(Connection connection, ConnParam param, String type);

    boolean isConnecting();
}
