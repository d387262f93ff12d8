package com.obronix.common.newimcomponent.api.listener;

/**
 * Listener of the conversation API (ConversationManager); its callbacks come with the conversation jobs.
 */
public interface ConversationListListener<T> {
}
