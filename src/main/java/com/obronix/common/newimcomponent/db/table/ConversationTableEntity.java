/*
 * Stores a conversation as a local database row. The list fields (update time, unread count,
 * version, pin and mute flags, draft) are copied as columns, and the whole conversation is kept as
 * JSON in originDataString. fromConversationItem copies these fields from an NWConversationEntity.
 * fromJson parses a JsonElement through the SerializedName keys. Both factories set hostUid from
 * IMManager's getUserId at call time.
 */
package com.obronix.common.newimcomponent.db.table;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;

import im.sdk.facade.IMManager;
import json.GsonProvider;

@Keep
public class ConversationTableEntity implements ProguardKeep {
    public long autoId;

    @SerializedName("target_id")
    public long targetId;

    @SerializedName("conversation_type")
    public int conversationType;

    public long hostUid;

    @SerializedName("update_time")
    public long updateTime;

    @SerializedName("unread_count")
    public int unreadCount;

    @SerializedName("version_id")
    public long versionId;

    /**
     * 是否置顶
     */
    @SerializedName("top_sign")
    public int topSign;

    /**
     * 是否开启免打扰
     */
    @SerializedName("undisturbed_sign")
    public int undisturbedSign;

    public String draft;
    public boolean isLastMsgLocal;

    /**
     * 原始数据Json字符串
     */
    public String originDataString;


    public static ConversationTableEntity fromConversationItem(NWConversationEntity<?,?> conversationItem) {
        ConversationTableEntity tableEntity = new ConversationTableEntity();

        tableEntity.hostUid = IMManager.getInstance().getUserId();

        tableEntity.targetId = conversationItem.targetId;

        tableEntity.conversationType = conversationItem.conversationType;

        tableEntity.updateTime = conversationItem.updateTime;

        tableEntity.unreadCount = conversationItem.unreadCount;

        tableEntity.versionId = conversationItem.versionId;

        tableEntity.isLastMsgLocal = conversationItem.isLastMsgLocal;

        tableEntity.topSign = conversationItem.topSign;

        // undisturbedSign takes the item's notificationStatus value unchanged, with no mapping
        // between the two.
        tableEntity.undisturbedSign = conversationItem.notificationStatus;

        tableEntity.draft = conversationItem.draft;

        // Serializing the whole item keeps in originDataString the fields that have no column
        // here.
        tableEntity.originDataString = GsonProvider.getGson().toJson(conversationItem);

        return tableEntity;
    }

    public static ConversationTableEntity fromJson(JsonElement jsonElement) {
        ConversationTableEntity tableEntity = GsonProvider.getGson().fromJson(jsonElement, ConversationTableEntity.class);
        // originDataString is the element as Gson writes it back, not the caller's original text.
        // There is no String overload here, unlike ChatMsgTableEntity.
        tableEntity.originDataString = GsonProvider.getGson().toJson(jsonElement);
        tableEntity.hostUid = IMManager.getInstance().getUserId();
        return tableEntity;
    }

}
