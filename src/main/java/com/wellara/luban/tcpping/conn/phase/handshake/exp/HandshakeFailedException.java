package com.wellara.luban.tcpping.conn.phase.handshake.exp;

/**
 * The tcp-ping connection's handshake phase failed.
 */
public class HandshakeFailedException extends Exception {
    public HandshakeFailedException(String message) {
        super(message);
    }
}
