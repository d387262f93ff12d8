package com.obronix.common.newimcomponent.api.listener;

/**
 * Result of deleting one message.
 */
public interface OnDeleteMessageListener {

    void onSuccess();

    void onFailed(int code, String message);
}
