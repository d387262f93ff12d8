package com.wellara.luban.tcpping.conn.phase.login.exp;

/**
 * The tcp-ping connection's login phase failed.
 */
public class LoginFailedException extends Exception {
    public LoginFailedException(String message) {
        super(message);
    }
}
