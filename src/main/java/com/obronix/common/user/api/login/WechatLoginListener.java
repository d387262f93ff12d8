package com.obronix.common.user.api.login;

import app.context.UserDataObserver;

/**
 * Receives the user model of a WeChat login.
 */
public interface WechatLoginListener<T> extends UserDataObserver<T> {
}
