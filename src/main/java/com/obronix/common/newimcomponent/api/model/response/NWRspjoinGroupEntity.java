package com.obronix.common.newimcomponent.api.model.response;

import androidx.annotation.Keep;

import com.obronix.common.newimcomponent.api.model.NvwaBaseWithUserEntity;

/**
 * 加入群聊 响应（the group jobs read its fields）.
 */
@Keep
public class NWRspjoinGroupEntity<E> extends NvwaBaseWithUserEntity<E> {
}
