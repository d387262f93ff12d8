package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

/**
 * 删除会话 响应（the conversation jobs read its fields）.
 */
@Keep
public class NWRspDeleteConversationEntity<E> extends NvwaBaseWithUserEntity<E> {
}
