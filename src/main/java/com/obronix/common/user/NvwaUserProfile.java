/*
 * Serializable user profile whose toJson writes all fields through a new Gson instance.
 */
package com.obronix.common.user;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.io.Serializable;

@Keep
public class NvwaUserProfile implements Serializable {
    /**
     * Strings default to empty rather than null, so unless a field is later set to null, Gson
     * (which omits nulls by default) writes every key.
     */
    public String birthday = "";
    public int gender = 0;
    public String location = "";
    public String nick = "";
    public String portrait = "";
    public String big_portrait = "";

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
