package com.obronix.common.user.api;

import app.context.UserDataObserver;

/**
 * Receives the session check: the current sid and whether it is still valid.
 */
public interface SessionCheckListener extends UserDataObserver<SessionCheckRespondModel> {
}
