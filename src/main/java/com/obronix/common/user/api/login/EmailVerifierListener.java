/*
 * Adds no members to UserCallbackObserver, giving this callback its own type.
 */
package com.obronix.common.user.api.login;

import app.context.UserCallbackObserver;

public interface EmailVerifierListener extends UserCallbackObserver {
}
