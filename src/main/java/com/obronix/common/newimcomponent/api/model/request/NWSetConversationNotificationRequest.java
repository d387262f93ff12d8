/*
 * Names a conversation by target id and type and carries its notification status value, plus
 * untyped extra data.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 会话免打扰 请求参数
 */
public class NWSetConversationNotificationRequest {
    public long targetId;
    public int conversationType;
    public int notificationStatus;
    public Object extra;
}
