/*
 * Stores one message's recall status as a local database row. fromNWMsgStatusEntity copies the
 * type, time, version, message id and recall status from an NWMsgStatusEntity. It takes targetId
 * from its own argument and sets hostUid from IMManager's getUserId. Unlike the chat and
 * conversation rows, it keeps no originDataString copy of the source.
 */
package com.obronix.common.newimcomponent.db.table;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;

import im.sdk.facade.IMManager;

@Keep
public class MsgStatusTableEntity implements ProguardKeep {

    public long autoId;

    public long hostUid;

    @SerializedName("target_id")
    public long targetId;

    @SerializedName("conversation_type")
    public int conversationType;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("version_id")
    public long versionId;

    @SerializedName("msg_id")
    public long messageId;

    @SerializedName("recall_status")
    public int recallStatus;

    public static MsgStatusTableEntity fromNWMsgStatusEntity(NWMsgStatusEntity nwMsgStatusEntity, long targetId) {
        MsgStatusTableEntity tableEntity = new MsgStatusTableEntity();

        tableEntity.conversationType = nwMsgStatusEntity.conversationType;
        tableEntity.createTime = nwMsgStatusEntity.createTime;
        // targetId comes from the caller, not from the status entity, so each status must be
        // paired with the target it was fetched for.
        tableEntity.targetId = targetId;
        tableEntity.versionId = nwMsgStatusEntity.versionId;
        tableEntity.messageId = nwMsgStatusEntity.messageId;
        tableEntity.recallStatus = nwMsgStatusEntity.recallStatus;
        tableEntity.hostUid = IMManager.getInstance().getUserId();

        return tableEntity;
    }
}
