package com.obronix.common.newimcomponent.domain.entity;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result type of the first-screen request: the newest messages of the conversation, each kept as
 * raw JSON so it can be stored as is.
 */
@Keep
public class RspFirstScreenEntity {
    @SerializedName("msgs")
    public List<JsonElement> messageList;
}
