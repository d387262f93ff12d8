package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 总未读数 响应: the unread messages of all the user's conversations.
 */
@Keep
public class NWRspTotalUnReadCountEntity<E> extends NvwaBaseWithUserEntity<E> {
    @SerializedName("total_unread_count")
    public int totalUnreadCount;
}
