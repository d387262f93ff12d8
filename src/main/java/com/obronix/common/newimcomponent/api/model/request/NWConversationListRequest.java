/*
 * Holds only an untyped extra value that goes with a conversation list request.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 会话列表 请求参数
 */
public class NWConversationListRequest {
    public Object extra;
}
