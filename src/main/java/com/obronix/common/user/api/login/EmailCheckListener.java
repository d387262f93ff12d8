package com.obronix.common.user.api.login;

import app.context.UserDataObserver;

/**
 * Receives whether the email account supports the queried target type.
 */
public interface EmailCheckListener extends UserDataObserver<Boolean> {
}
