package com.obronix.common.user.api;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The account's bind list after a bind or rebind, under the same JSON key as in NvwaUserModel.
 */
@Keep
public class PhoneBindInfoModel {
    @SerializedName("bind_info")
    public BindInfo[] bindInfo;
}
