package com.obronix.common.newimcomponent.domain.entity;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result type of the conversation list requests: the conversations, each kept as raw JSON so it can
 * be stored as is, and whether the server holds older ones.
 */
@Keep
public class RspConversationListEntity {
    @SerializedName("conversations")
    public List<JsonElement> conversationList;

    @SerializedName("has_more")
    public boolean hasMore;
}
