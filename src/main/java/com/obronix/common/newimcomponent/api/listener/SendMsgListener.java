package com.obronix.common.newimcomponent.api.listener;

/**
 * Outcome of a send: the local message while it is sending, then the sent message or the failure.
 */
public interface SendMsgListener<T> {

    void onSending(T message);

    void onSuccess(T message);

    void onFailed(int code, String message, T msg);
}
