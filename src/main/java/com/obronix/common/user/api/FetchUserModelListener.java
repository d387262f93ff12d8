package com.obronix.common.user.api;

import app.context.UserDataObserver;

/**
 * Receives the user model fetched from the server.
 */
public interface FetchUserModelListener<T> extends UserDataObserver<T> {
}
