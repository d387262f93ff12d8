/*
 * Names the conversation whose messages are cleared, by target id and type, plus untyped extra
 * data.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 清空会话消息 请求参数
 */
public class NWClearConversationMessageRequest {
    public long targetId;
    public int conversationType;
    public Object extra;
}
