/*
 * Gson-mapped conversation model holding the last message's id, status, type, sender, content and
 * unread count. The String fromJson parses through ImJsonParser with "last_msg_type" and then
 * fills Flutter content from "last_msg_content". The JsonElement overload goes straight through
 * GsonProvider and skips the Flutter step. draft has no SerializedName, so Gson maps it by its
 * field name.
 */
package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterDataUtils;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import sdk.base.im.core.data.parser.ImJsonParser;
import json.GsonProvider;

@Keep
public class NWConversationEntity<Extra,userType> extends NvwaBaseWithUserEntity<Extra> {

    @SerializedName("conversation_type")
    public int conversationType;   // 会话类型
    @SerializedName("target_id")
    public long targetId;          // 目标会话id

    @SerializedName("update_time")
    public long updateTime;        // 更新时间

    @SerializedName("last_msgid")
    public long lastMsgId;        // 会话最后一条消息的id

    @SerializedName("last_msg_is_withdraw")
    public boolean lastMsgRecalled;  // 会话最后一条消息是否被撤回

    @SerializedName("last_msg_status")
    public int lastMsgStatus; //会话最后一条消息的状态

    @SerializedName("last_msg_type")
    public int lastMsgContentType; //会话最后一条消息的内容类型

    @SerializedName("last_msg_sender")
    public long lastMsgSenderId;  //会话最后一条消息的发送者sender id

    @SerializedName("last_msg_sender_nick")
    public String lastMsgNickName;  //会话最后一条消息的发送者nick

    @SerializedName("last_msg_content")
    public BaseMessageContent lasMsgContent;       //会话最后一条消息的内容

    @SerializedName("unread_count")
    public int unreadCount;        //会话未读数

    @SerializedName("is_last_msg_local")
    public boolean isLastMsgLocal;   //会话最后一条消息是否是本地消息

    @SerializedName("conversation_portrait")
    public String conversationPortrait;    // 会话头像

    @SerializedName("conversation_name")   // 会话名字
    public String conversationName;

    @SerializedName("top_sign")
    public int topSign;

    @SerializedName("undisturbed_sign")   // 是否开启免打扰
    public int notificationStatus;

    @SerializedName("target_user_info")
    public userType userInfo;

    @SerializedName("remind_info")
    public NWRemindInfoEntity remindInfo;
    @SerializedName("version_id")
    public long versionId;
    @SerializedName("del_status")
    public int delStatus;

    /**
     * 草稿
     */
    public String draft;

    /**
     * Any exception, including a null parse result reaching t.lasMsgContent, is printed, and null
     * is returned.
     */
    public static <T  extends NWConversationEntity<?,?>> T fromJson(final String json, final Class<T> entityClazz) {
        try {
            // "last_msg_type" is the JSON key of lastMsgContentType, the counterpart of "type" in
            // NWChatMessageEntity.
            T t = ImJsonParser.getParser().parse(json,entityClazz, entityClazz, "last_msg_type");
            ImFlutterDataUtils.handleFlutterConversationMsgContent(json,t.lasMsgContent);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does not call handleFlutterConversationMsgContent, so a Flutter wrapper's map is not read
     * again from raw JSON; returns null when Gson throws.
     */
    public static <T extends NWConversationEntity<?,?>> T fromJson(JsonElement element, Class<T> entityClazz){
        T t = null;
        try {
            t = GsonProvider.get().fromJson(element,entityClazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

}
