package com.wellara.luban.tcpping.conn.phase.connect.exp;

/**
 * The tcp-ping connection's connect phase failed.
 */
public class ConnectFailedException extends Exception {
    public ConnectFailedException(String message) {
        super(message);
    }
}
