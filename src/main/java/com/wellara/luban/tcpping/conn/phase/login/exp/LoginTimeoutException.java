package com.wellara.luban.tcpping.conn.phase.login.exp;

/**
 * The tcp-ping connection's login phase timed out.
 */
public class LoginTimeoutException extends Exception {
    public LoginTimeoutException(String message) {
        super(message);
    }
}
