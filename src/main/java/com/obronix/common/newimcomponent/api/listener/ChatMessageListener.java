package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * Result of a chat page request: the page of messages and whether older ones remain, or the failure.
 */
public interface ChatMessageListener<T> {

    void onSuccess(List<T> messages, boolean hasMore);

    void onFailed(int code, String message);
}
