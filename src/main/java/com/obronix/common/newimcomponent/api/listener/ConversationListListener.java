package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * Result of a conversation list page: the conversations and whether older ones remain, or the failure.
 */
public interface ConversationListListener<T> {

    void onSuccess(List<T> conversations, boolean hasMore);

    void onFailed(int code, String message);
}
