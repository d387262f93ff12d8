/*
 * Names the conversation to delete, by target id and type, plus untyped extra data.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 删除会话 请求参数
 */
public class NWDeleteConversationRequest {
    public long targetId;
    public int conversationType;
    public Object extra;
}
