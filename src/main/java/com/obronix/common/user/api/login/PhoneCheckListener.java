package com.obronix.common.user.api.login;

import app.context.UserDataObserver;

/**
 * Receives whether the phone account supports the queried target type.
 */
public interface PhoneCheckListener extends UserDataObserver<Boolean> {
}
