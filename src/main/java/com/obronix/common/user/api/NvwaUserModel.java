/*
 * Login result model made generic over the profile subtype, so the profile field is typed as the
 * caller's own profile class.
 */
package com.obronix.common.user.api;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.user.NvwaUserProfile;

/**
 * 登录成功返回对象
 */
@Keep
public class NvwaUserModel<E extends NvwaUserProfile> {
    /**
     * 用户UID
     */
    public long uid = 0;
    /**
     * 认证token,用于调用登录之后的接口
     */
    public String sid = "";
    /**
     * 是否首次注册
     */
    public boolean first_regist = false;
    /**
     * 是否首次登录
     */
    public boolean first_active = false;

    /**
     * Prints only uid, sid and the two first-time flags under the label LoginUserModel; bind info,
     * profile, token, visitor and audit are left out.
     */
    @Override
    public String toString() {
        return "LoginUserModel{" +
                "uid=" + uid +
                ", sid='" + sid + '\'' +
                ", first_regist=" + first_regist +
                ", first_active=" + first_active +
                '}';
    }

    /**
     * Gson fills this from the JSON key bind_info.
     */
    @SerializedName("bind_info")
    public BindInfo[] bindInfo;

    @SerializedName("profile")
    public E profile;

    public String token;

    public int visitor;

    public AuditEntity audit;

}
