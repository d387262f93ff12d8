package com.obronix.common.newimcomponent.api.model.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.model.NvwaBaseWithUserEntity;

/**
 * 踢出群成员 响应: the group and the member removed from it.
 */
@Keep
public class NWRspKickoutGroupEntity<E> extends NvwaBaseWithUserEntity<E> {
    @SerializedName("group_id")
    public long groupId;
    @SerializedName("member_id")
    public long memberId;
}
