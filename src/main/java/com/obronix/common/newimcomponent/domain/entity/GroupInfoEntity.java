package com.obronix.common.newimcomponent.domain.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Group info read by Gson. The owner key fills ownerId, a user id, as a long, like groupId.
 */
@Keep
public class GroupInfoEntity {

    @SerializedName("group_id")
    public long groupId;

    @SerializedName("group_name")
    public String name;

    @SerializedName("portrait")
    public String portrait;

    @SerializedName("owner")
    public long ownerId;
}
