package app.common.user.core.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.NvwaUserModel;

/**
 * Switches of the risk handling: with risk off, risk answers (633, 640) reach the caller as plain
 * errors; with slide verification off, a 640 does too.
 */
public final class RiskSwitch {
    public static volatile boolean riskEnabled = true;
    public static volatile boolean slideVerifyEnabled = true;

    private RiskSwitch() {
    }

    public static boolean isRiskEnabled() {
        return riskEnabled;
    }

    public static boolean isSlideVerifyEnabled() {
        return slideVerifyEnabled;
    }

    /** The user model in the data of an error answer; null when there is none. */
    public static <T extends NvwaUserModel> NvwaUserModel parseUserModel(String body, Class<T> modelClass) {
        try {
            JsonObject data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
            return data == null ? null : NwGson.get().fromJson(data, modelClass);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
