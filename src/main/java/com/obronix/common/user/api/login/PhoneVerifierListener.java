/*
 * A distinct callback type that declares nothing beyond UserCallbackObserver.
 */
package com.obronix.common.user.api.login;

import app.context.UserCallbackObserver;

public interface PhoneVerifierListener extends UserCallbackObserver {
}
