package com.obronix.common.newimcomponent.api.listener;

import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;

/**
 * Result of recalling a message: its new status, or the failure.
 */
public interface OnRecallListener {

    void onSuccess(NWMsgStatusEntity msgStatus);

    void onFailed(int code, String message);
}
