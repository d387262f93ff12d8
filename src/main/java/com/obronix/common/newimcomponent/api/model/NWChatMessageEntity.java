/*
 * Gson-mapped chat message model whose generic U types userInfo. fromJson parses through
 * ImJsonParser, passing "type", the JSON key of contentType. It then fills Flutter content from
 * the same raw JSON string. isLocal has no SerializedName, so Gson maps it by its field name.
 */
package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterDataUtils;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import sdk.base.im.core.data.parser.ImJsonParser;

/**
 * 消息实体，封装底层实体对外暴露使用，会话实体对应：{@link NWConversationEntity}
 * @param <U> 用户信息
 */
@Keep
public class NWChatMessageEntity<U> extends NvwaBaseWithUserEntity<Object> {
    /**
     * 消息id
     */
    @SerializedName("msg_id")
    public long messageId;
    /**
     * 消息序列号
     */
    @SerializedName("seq_id")
    public long sequenceId;

    /**
     * 会话类型
     */
    @SerializedName("conversation_type")
    public int conversationType;
    /**
     * 目标会话id
     */
    @SerializedName("target_id")
    public long targetId;
    /**
     * 消息内容类型
     */
    @SerializedName("type")
    public int contentType;
    /**
     * 消息内容
     */
    @SerializedName("content")
    public BaseMessageContent content;
    /**
     * 消息状态
     */
    @SerializedName("status")
    public int status;
    /**
     * 消息发送者id
     */
    @SerializedName("owner_id")
    public long ownerId;
    /**
     * 消息创建时间
     */
    @SerializedName("create_time")
    public long createTime;
    /**
     * 消息更新时间
     */
    @SerializedName("update_time")
    public long updateTime;
    /**
     * 消息版本号
     */
    @SerializedName("version_id")
    public long versionId;
    @SerializedName("is_sender")
    public boolean isSender;
    /**
     * 消息创建者
     */
    @SerializedName("user_info")
    public U userInfo;
    /**
     * 是否是本地消息
     */
    public boolean isLocal = false;
    /**
     * 撤回状态
     */
    @SerializedName("recall_status")
    public int recallStatus;
    /**
     * 撤回时间
     */
    @SerializedName("recall_time")
    public long recallTime;

    /**
     * Returns null and prints the trace if anything throws, including a null result from the
     * parser, which fails at t.content.
     */
    public static <T extends NWChatMessageEntity<?>> T fromJson(String json, Class<T> entityClazz) {
        try {
            T t = ImJsonParser.getParser().parse(json,entityClazz, entityClazz, "type");
            // The raw string is read a second time because content is already built as a
            // BaseMessageContent; only NwFlutterContentWrapper content gets its map from the
            // "content" object.
            ImFlutterDataUtils.handleFlutterChatMsgContent(json,t.content);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
