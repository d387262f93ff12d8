/*
 * Names the conversation to mark as read, by type and target id, plus untyped extra data.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 标记会话已读 请求参数
 */
public class NWMarkConversationReadRequest {
    public int conversationType;
    public long targetId;
    public Object extra;
}
