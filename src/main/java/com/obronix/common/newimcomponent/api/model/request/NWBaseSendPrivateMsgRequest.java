package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * Common part of the private-chat send requests; the other side is receiverInfo.
 */
public class NWBaseSendPrivateMsgRequest {
    public NWImSimpleUserEntity senderInfo;
    public NWImSimpleUserEntity receiverInfo;
    public Object extra;
}
