package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

/**
 * 清空会话消息 响应
 */
@Keep
public class NWRspClearConversationMessageEntity {
}
