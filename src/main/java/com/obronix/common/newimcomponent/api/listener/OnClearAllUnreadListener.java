package com.obronix.common.newimcomponent.api.listener;

/**
 * Result of marking every conversation read.
 */
public interface OnClearAllUnreadListener {

    void onSuccess();

    void onFailed(int code, String message);
}
