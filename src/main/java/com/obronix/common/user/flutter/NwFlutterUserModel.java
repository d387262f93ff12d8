/*
 * Specializes NvwaUserModel with NvwaUserProfile and adds the string field originUserModel; final
 * blocks further subclassing.
 */
package com.obronix.common.user.flutter;

import androidx.annotation.Keep;

import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.api.NvwaUserModel;

/**
 * Flutter端的用户Model
 */
@Keep
public final class NwFlutterUserModel extends NvwaUserModel<NvwaUserProfile> {
    public String originUserModel;
}
