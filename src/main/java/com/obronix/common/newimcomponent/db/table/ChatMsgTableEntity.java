/*
 * Stores a chat message as a local database row. A few index fields are copied out as columns, and
 * the whole message is kept as JSON in originDataString. Three factories build the row: one from
 * an NWChatMessageEntity, one from a JsonElement and one from a JSON string. Each factory sets
 * hostUid to the id that IMManager's getUserId returns at call time, so the row is tied to that
 * user.
 */
package com.obronix.common.newimcomponent.db.table;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

import im.sdk.facade.IMManager;
import json.GsonProvider;

/**
 * 消息表数据库对象
 */
@Keep
public class ChatMsgTableEntity implements ProguardKeep{

    /**
     * None of the factories assigns autoId.
     */
    public long autoId;

    public long hostUid;

    @SerializedName("msg_id")
    public long messageId;

    @SerializedName("conversation_type")
    public int conversationType;

    @SerializedName("target_id")
    public long targetId;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("seq_id")
    public long sequenceId;

    @SerializedName("version_id")
    public long versionId;

    public boolean isLocal;

    /**
     * 原始数据Json字符串
     */
    public String originDataString;


    public static ChatMsgTableEntity fromChatMsgEntity(NWChatMessageEntity<?> chatMsg) {
        ChatMsgTableEntity tableEntity = new ChatMsgTableEntity();

        tableEntity.hostUid = IMManager.getInstance().getUserId();

        tableEntity.messageId = chatMsg.messageId;
        tableEntity.conversationType = chatMsg.conversationType;
        tableEntity.targetId = chatMsg.targetId;
        tableEntity.createTime = chatMsg.createTime;
        tableEntity.sequenceId = chatMsg.sequenceId;
        tableEntity.versionId = chatMsg.versionId;
        tableEntity.isLocal = chatMsg.isLocal;
        // The whole message is serialized here, not just the copied fields, so originDataString
        // keeps everything the columns leave out.
        tableEntity.originDataString = GsonProvider.getGson().toJson(chatMsg);
        return tableEntity;
    }


    public static ChatMsgTableEntity fromJson(JsonElement jsonElement) {
        ChatMsgTableEntity tableEntity = GsonProvider.getGson().fromJson(jsonElement, ChatMsgTableEntity.class);
        tableEntity.hostUid = IMManager.getInstance().getUserId();
        // Gson fills the typed fields from the snake_case keys such as msg_id and seq_id.
        // originDataString is the element as Gson writes it back out, not the caller's own text.
        tableEntity.originDataString = GsonProvider.getGson().toJson(jsonElement);
        return tableEntity;
    }

    public static ChatMsgTableEntity fromJson(String originString) {
        ChatMsgTableEntity tableEntity = GsonProvider.getGson().fromJson(originString, ChatMsgTableEntity.class);
        tableEntity.hostUid = IMManager.getInstance().getUserId();
        // Unlike the JsonElement overload, the caller's string is stored exactly as given, with no
        // re-serialization.
        tableEntity.originDataString = originString;
        return tableEntity;
    }
}
