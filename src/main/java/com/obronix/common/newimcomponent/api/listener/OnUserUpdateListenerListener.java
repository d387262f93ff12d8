package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * Told of users whose stored info was missing or has changed.
 */
public interface OnUserUpdateListenerListener<T> {

    void onUserUpdate(List<T> users);
}
