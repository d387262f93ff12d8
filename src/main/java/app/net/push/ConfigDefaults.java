/*
 * Default for the push-enable setting: it returns true whatever config it is given.
 */
package app.net.push;

import com.wellara.luban.comm.api.LuBanCommConfig;

public final class ConfigDefaults {

    public static boolean isOpenInkePushDefault(LuBanCommConfig config) {
        return true;
    }
}
