package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

/**
 * 会话免打扰 响应
 */
@Keep
public class NWRspConversationNotificationEntity {
}
