package com.obronix.common.user.risk;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

/**
 * The data of a risk error answer (633, 640, 645): the user it concerns, its risk information and
 * the code request a code check goes with.
 */
@Keep
public class ErrorDataEntity {
    public long uid;
    public String sid;
    @SerializedName("risk_info")
    public RiskInfoEntity riskInfo;
    @SerializedName("request_id")
    public String requestId;
    @SerializedName("request_token")
    public String requestToken;

    /** Null when the body has no data object or is not JSON. */
    public static ErrorDataEntity fromNetResponse(String body) {
        try {
            JsonObject data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
            return data == null ? null : NwGson.get().fromJson(data, ErrorDataEntity.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
