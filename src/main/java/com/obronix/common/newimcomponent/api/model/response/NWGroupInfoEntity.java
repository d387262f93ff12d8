/*
 * Gson-mapped group info, holding the id, name, portrait and owner under the JSON keys shown, on
 * top of NvwaBaseWithUserEntity with its generic E. @Keep stops code shrinking from removing or
 * renaming the class and its members.
 */
package com.obronix.common.newimcomponent.api.model.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.model.NvwaBaseWithUserEntity;

/**
 * 创建群聊 响应: the new group.
 */
@Keep
public class NWGroupInfoEntity<E> extends NvwaBaseWithUserEntity<E> {
    @SerializedName("group_id")
    public long groupId;
    @SerializedName("group_name")
    public String groupName;
    @SerializedName("portrait")
    public String portrait;
    /**
     * Read from the JSON key owner, although the field is named ownerId.
     */
    @SerializedName("owner")
    public long ownerId;
}
