package com.obronix.common.newimcomponent.api.model.response;

import androidx.annotation.Keep;

import com.obronix.common.newimcomponent.api.model.NvwaBaseWithUserEntity;

/**
 * 踢出群成员 响应（the group jobs read its fields）.
 */
@Keep
public class NWRspKickoutGroupEntity<E> extends NvwaBaseWithUserEntity<E> {
}
