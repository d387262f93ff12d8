/*
 * Carries the target id, conversation type and untyped extra data of a message list request.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 请求会话消息列表（首屏、历史、新增）的参数
 */
public class NWChatMessageRequest {
    public long targetId;
    public int conversationType;
    public Object extra;
}
