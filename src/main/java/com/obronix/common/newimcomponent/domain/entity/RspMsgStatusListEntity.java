/*
 * Gson target for a list of message statuses: the msgs array fills msgStatusList, and the has_more
 * flag fills hasMore.
 */
package com.obronix.common.newimcomponent.domain.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;

import java.util.List;

@Keep
public class RspMsgStatusListEntity {
    @SerializedName("msgs")
    public List<NWMsgStatusEntity> msgStatusList;

    @SerializedName("has_more")
    public boolean hasMore;
}
