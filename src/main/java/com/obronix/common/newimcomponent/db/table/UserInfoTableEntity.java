/*
 * Stores a user's nick, uid and portrait as a local database row, with the source kept as JSON.
 * fromJsonUserInfo makes a Gson round trip on a conversation's userInfo object. fromUserInfoEntity
 * copies fields from an NWImBaseUserInfoEntity.
 */
package com.obronix.common.newimcomponent.db.table;

import androidx.annotation.Keep;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;

import json.GsonProvider;

@Keep
public class UserInfoTableEntity implements ProguardKeep {
    public long autoId;

    public String nick;
    public long uid;
    public String portrait;

    public String originDataString;


    public static <U extends NWConversationEntity<?,?>> UserInfoTableEntity fromJsonUserInfo(U conversationEntity) {
        // If anything in the try block throws, the result stays null. For example, a null
        // conversationEntity gives a caught exception and a null return, so callers must check for
        // null.
        UserInfoTableEntity userInfoTableEntity = null;
        try {
            // The cast picks Gson's toJson(Object) overload, which serializes by the runtime class
            // of userInfo.
            String userInfoJsonString = GsonProvider.getGson().toJson((Object) conversationEntity.userInfo);
            userInfoTableEntity = GsonProvider.getGson().fromJson(userInfoJsonString, UserInfoTableEntity.class);
            userInfoTableEntity.originDataString = userInfoJsonString;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return userInfoTableEntity;
    }

    public static <T extends NWImBaseUserInfoEntity> UserInfoTableEntity fromUserInfoEntity(T userInfoEntity) {
        UserInfoTableEntity tableEntity = new UserInfoTableEntity();
        tableEntity.uid = userInfoEntity.uid;
        tableEntity.nick = userInfoEntity.nick;
        tableEntity.portrait = userInfoEntity.portrait;
        // An NWDefaultUserInfoEntity already holds its raw model as the string originUserModel.
        // That string is stored as is instead of re-serializing the entity.
        if (userInfoEntity instanceof NWDefaultUserInfoEntity) {
            tableEntity.originDataString = ((NWDefaultUserInfoEntity) userInfoEntity).originUserModel;
        } else {
            tableEntity.originDataString = GsonProvider.getGson().toJson(userInfoEntity);
        }
        return tableEntity;
    }
}
