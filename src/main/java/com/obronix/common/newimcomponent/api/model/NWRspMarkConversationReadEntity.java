package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

/**
 * 标记会话已读 响应; the chat page marks its conversation read and ignores the answer.
 */
@Keep
public class NWRspMarkConversationReadEntity<E> extends NvwaBaseWithUserEntity<E> {
}
