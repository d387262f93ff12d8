package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * Result of looking conversations up by their targets: the conversations found, or the failure.
 */
public interface GetConversationsWithTargetIdsListener<T> {

    void onSuccess(List<T> conversations);

    void onFailed(int code, String message);
}
