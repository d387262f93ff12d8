package com.obronix.common.user.api.login;

import app.context.UserDataObserver;

/**
 * Receives the user model of a phone login (code or password).
 */
public interface PhoneLoginListener<T> extends UserDataObserver<T> {
}
