package com.obronix.common.newimcomponent.api.model.response;

import androidx.annotation.Keep;

import com.obronix.common.newimcomponent.api.model.NvwaBaseWithUserEntity;

/**
 * 创建群聊 响应（the group jobs read its fields）.
 */
@Keep
public class NWGroupInfoEntity<E> extends NvwaBaseWithUserEntity<E> {
}
