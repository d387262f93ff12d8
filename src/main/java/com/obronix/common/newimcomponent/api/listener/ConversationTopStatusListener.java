package com.obronix.common.newimcomponent.api.listener;

/**
 * Result of pinning or unpinning a conversation: the conversation as now stored (null when it is not
 * stored locally), or the failure.
 */
public interface ConversationTopStatusListener<T> {

    void onSuccess(T conversation);

    void onFailed(int code, String message);
}
