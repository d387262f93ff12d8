package com.obronix.common.user.api.login;

import app.context.UserDataObserver;

/**
 * Receives the user model of a third-party, Jiguang or Shanyan login.
 */
public interface ThirdpartyLoginListener<T> extends UserDataObserver<T> {
}
