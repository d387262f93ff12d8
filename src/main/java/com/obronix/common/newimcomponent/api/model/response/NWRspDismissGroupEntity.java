/*
 * Gson-mapped reply to a group dismiss, carrying the group id under group_id on top of
 * NvwaBaseWithUserEntity; @Keep keeps code shrinking away from it.
 */
package com.obronix.common.newimcomponent.api.model.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.model.NvwaBaseWithUserEntity;

/**
 * 解散群聊 响应: the dismissed group.
 */
@Keep
public class NWRspDismissGroupEntity<E> extends NvwaBaseWithUserEntity<E> {
    @SerializedName("group_id")
    public long groupId;
}
