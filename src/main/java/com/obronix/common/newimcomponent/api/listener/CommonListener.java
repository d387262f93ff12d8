package com.obronix.common.newimcomponent.api.listener;

/**
 * Result of a single request: its data, or an error code and message.
 */
public interface CommonListener<T> {

    void onSuccess(T data);

    void onFailed(int code, String message);
}
