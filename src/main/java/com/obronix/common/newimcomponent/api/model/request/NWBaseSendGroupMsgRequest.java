package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * Common part of the group send requests; targetId is the group.
 */
public class NWBaseSendGroupMsgRequest {
    public long targetId;
    public NWImSimpleUserEntity senderInfo;
    public Object extra;
}
