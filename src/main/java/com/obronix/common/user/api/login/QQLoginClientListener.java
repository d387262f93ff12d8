package com.obronix.common.user.api.login;

import app.context.UserDataObserver;

/**
 * Receives the user model of a QQ client login.
 */
public interface QQLoginClientListener<T> extends UserDataObserver<T> {
}
