package com.obronix.common.user.risk;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

/**
 * The risk information of an error answer (data.risk_info), which a whitewash request carries.
 */
@Keep
public class RiskInfoEntity {
    public String risk_type;
    public String risk_token;

    /** Null when the body has no data.risk_info object or is not JSON. */
    public static RiskInfoEntity fromNetResponse(String body) {
        try {
            JsonObject data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
            if (data == null || !data.has("risk_info") || !data.get("risk_info").isJsonObject()) {
                return null;
            }
            return NwGson.get().fromJson(data.get("risk_info"), RiskInfoEntity.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
