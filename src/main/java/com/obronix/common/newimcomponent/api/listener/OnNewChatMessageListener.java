package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * Told of new messages in the open conversation.
 */
public interface OnNewChatMessageListener<T> {

    void onNewMessage(List<T> messages);
}
