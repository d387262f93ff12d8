package com.obronix.common.newimcomponent.api.listener;

import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;

import java.util.List;

/**
 * Told of message status changes (recalls) in the open conversation.
 */
public interface OnMsgStatusListener {

    void onNewMsgStatus(List<NWMsgStatusEntity> msgStatusList);
}
