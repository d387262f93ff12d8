package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;

/**
 * The SDK's own user type. Besides uid, nick and portrait it keeps the whole user JSON it was read
 * from, so fields the SDK does not know survive a save to user_info and a read back.
 */
@Keep
public class NWDefaultUserInfoEntity extends NWImBaseUserInfoEntity {
    public String originUserModel;

    /**
     * The default entity of any user entity: its uid, nick and portrait, and its whole JSON as
     * originUserModel.
     */
    public static <T extends NWImBaseUserInfoEntity> NWDefaultUserInfoEntity fromObjectToDefaultUserInfo(T user) {
        NWDefaultUserInfoEntity entity = new NWDefaultUserInfoEntity();
        entity.uid = user.uid;
        entity.nick = user.nick;
        entity.portrait = user.portrait;
        entity.originUserModel = NwGson.get().toJson(user);
        return entity;
    }
}
