package com.obronix.common.user.api.login;

import app.context.UserDataObserver;

/**
 * Receives the user model of an email login (code or password).
 */
public interface EmailLoginListener<T> extends UserDataObserver<T> {
}
