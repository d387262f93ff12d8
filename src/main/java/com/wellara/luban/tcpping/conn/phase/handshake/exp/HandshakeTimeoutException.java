package com.wellara.luban.tcpping.conn.phase.handshake.exp;

/**
 * The tcp-ping connection's handshake phase timed out.
 */
public class HandshakeTimeoutException extends Exception {
    public HandshakeTimeoutException(String message) {
        super(message);
    }
}
