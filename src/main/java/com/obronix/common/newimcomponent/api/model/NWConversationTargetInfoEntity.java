package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One conversation to look up: its target and type (an element of the JSON list Dart sends).
 */
@Keep
public class NWConversationTargetInfoEntity {
    @SerializedName("target_id")
    public long targetId;
    @SerializedName("conversation_type")
    public int conversationType;
}
