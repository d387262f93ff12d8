package com.obronix.common.newimcomponent.api.listener;

/**
 * Result of clearing a conversation's messages.
 */
public interface OnClearConversationMessageListener {

    void onSuccess();

    void onFailed(int code, String message);
}
