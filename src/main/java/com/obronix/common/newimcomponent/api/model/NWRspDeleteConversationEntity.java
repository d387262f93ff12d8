package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

/**
 * 删除会话 响应; the SDK reads nothing from it and hands it to the caller.
 */
@Keep
public class NWRspDeleteConversationEntity<E> extends NvwaBaseWithUserEntity<E> {
}
