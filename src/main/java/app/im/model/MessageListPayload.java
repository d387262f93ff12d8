package app.im.model;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result type of the new and history message list requests: raw message JSON, and whether the
 * server holds more.
 */
@Keep
public class MessageListPayload {
    @SerializedName("msgs")
    public List<JsonElement> messages;
    @SerializedName("has_more")
    public boolean hasMore;
}
