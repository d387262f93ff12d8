package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

/**
 * 总未读数 响应（the conversation jobs read its fields）.
 */
@Keep
public class NWRspTotalUnReadCountEntity<E> extends NvwaBaseWithUserEntity<E> {
}
