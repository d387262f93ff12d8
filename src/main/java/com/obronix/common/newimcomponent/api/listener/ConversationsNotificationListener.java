package com.obronix.common.newimcomponent.api.listener;

/**
 * Result of turning a conversation's notifications (do-not-disturb) on or off.
 */
public interface ConversationsNotificationListener {

    void onSuccess();

    void onFailed(int code, String message);
}
