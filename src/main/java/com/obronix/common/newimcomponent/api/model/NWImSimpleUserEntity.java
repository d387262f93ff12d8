/*
 * Plain uid, nick and portrait holder mapped by Gson and marked ProguardKeep, with no parsing
 * helpers.
 */
package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

public class NWImSimpleUserEntity implements ProguardKeep {

    @SerializedName("uid")
    public long uid;
    @SerializedName("nick")
    public String nick;
    @SerializedName("portrait")
    public String portrait;

}
