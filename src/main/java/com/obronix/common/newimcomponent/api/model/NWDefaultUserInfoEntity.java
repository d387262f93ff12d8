package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

/**
 * The SDK's own user type. Besides uid, nick and portrait it keeps the whole user JSON it was read
 * from, so fields the SDK does not know survive a save to user_info and a read back.
 */
@Keep
public class NWDefaultUserInfoEntity extends NWImBaseUserInfoEntity {
    public String originUserModel;
}
