package com.obronix.common.newimcomponent.api.listener;

/**
 * Result of saving or clearing a conversation's text draft.
 */
public interface MessageDraftListener {

    void onSuccess();

    void onFailed(int code, String message);
}
