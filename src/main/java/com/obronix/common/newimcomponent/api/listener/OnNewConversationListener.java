package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * Told of conversations that are new or have changed (a new last message, a send, a recall).
 */
public interface OnNewConversationListener<T> {

    void onNewConversation(List<T> conversations);
}
