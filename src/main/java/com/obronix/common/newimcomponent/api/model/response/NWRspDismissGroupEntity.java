package com.obronix.common.newimcomponent.api.model.response;

import androidx.annotation.Keep;

import com.obronix.common.newimcomponent.api.model.NvwaBaseWithUserEntity;

/**
 * 解散群聊 响应（the group jobs read its fields）.
 */
@Keep
public class NWRspDismissGroupEntity<E> extends NvwaBaseWithUserEntity<E> {
}
