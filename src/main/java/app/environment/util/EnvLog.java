package app.environment.util;

import com.quavatro.ingkee.logger.IKLog;

/** The environment module's log, under the tag "IKEnv" unless another is given. */
public final class EnvLog {
    private static final String TAG = "IKEnv";

    private EnvLog() {
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        IKLog.i(tag, "%s", msg);
    }

    public static void warn(String msg) {
        IKLog.w(TAG, "%s", msg);
    }
}
