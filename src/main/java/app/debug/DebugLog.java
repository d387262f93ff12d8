package app.debug;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.quavatro.ingkee.logger.IKLog;

/**
 * Logs values for debugging; callers use it only in debuggable builds.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void logModel(Object model) {
        IKLog.i(TAG, "[model]:" + (model == null ? "null" : NwGson.get().toJson(model)));
    }

    public static void logBoolean(boolean value) {
        IKLog.i(TAG, "[boolean]:" + value);
    }
}
