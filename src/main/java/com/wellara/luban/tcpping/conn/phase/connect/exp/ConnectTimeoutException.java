package com.wellara.luban.tcpping.conn.phase.connect.exp;

/**
 * The tcp-ping connection's connect phase timed out; the cause is Netty's timeout.
 */
public class ConnectTimeoutException extends Exception {
    public ConnectTimeoutException(Throwable cause) {
        super(cause);
    }
}
