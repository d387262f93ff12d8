package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 用于同步消息状态的实体
 */
@Keep
public class NWMsgStatusEntity{

    /**
     * 会话类型
     */
    @SerializedName("conversation_type")
    public int conversationType;
    /**
     * 是否为会话最后一条消息
     */
    @SerializedName("is_last_msg")
    public boolean isLastMsg;

    /**
     * 消息id
     */
    @SerializedName("msg_id")
    public long messageId;
    /**
     * 消息版本号
     */
    @SerializedName("version_id")
    public long versionId;
    /**
     * 消息创建时间
     */
    @SerializedName("create_time")
    public long createTime;
    /**
     * 消息撤回状态
     */
    @SerializedName("withdraw_status")
    public int recallStatus;

}
