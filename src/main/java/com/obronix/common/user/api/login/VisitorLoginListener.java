package com.obronix.common.user.api.login;

import app.context.UserDataObserver;

/**
 * Receives the user model of a visitor login.
 */
public interface VisitorLoginListener<T> extends UserDataObserver<T> {
}
