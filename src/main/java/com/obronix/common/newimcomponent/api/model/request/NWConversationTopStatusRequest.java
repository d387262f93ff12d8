/*
 * Names a conversation by target id and type, and carries its pin flag topSign with untyped extra
 * data.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 会话置顶 请求参数
 */
public class NWConversationTopStatusRequest {
    public long targetId;
    public int conversationType;
    public int topSign;
    public Object extra;
}
