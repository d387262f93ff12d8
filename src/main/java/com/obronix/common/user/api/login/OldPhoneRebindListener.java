package com.obronix.common.user.api.login;

import app.context.UserDataObserver;

/**
 * Receives the result of the original-phone check, which the new-phone step takes up.
 */
public interface OldPhoneRebindListener extends UserDataObserver<OldPhoneRebindRespondModel> {
}
