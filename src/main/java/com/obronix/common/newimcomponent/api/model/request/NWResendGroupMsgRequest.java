package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * 群聊重发消息 请求参数：the stored message to send again.
 */
public class NWResendGroupMsgRequest<T> {
    public T msgEntity;
    public Object extra;
    public NWImSimpleUserEntity senderInfo;
}
