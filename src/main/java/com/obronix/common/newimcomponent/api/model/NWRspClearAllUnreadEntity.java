package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

/**
 * 清除全部未读 响应
 */
@Keep
public class NWRspClearAllUnreadEntity {
}
