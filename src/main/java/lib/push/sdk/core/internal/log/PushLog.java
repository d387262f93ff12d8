package lib.push.sdk.core.internal.log;

import com.quavatro.ingkee.logger.IKLog;

/**
 * The push layer's log: debug lines only while debug is on (LuBanComm.setDebug), info lines always.
 */
public final class PushLog {
    private static volatile boolean debug;

    private PushLog() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            IKLog.d(tag, "%s", msg);
        }
    }

    public static void info(String tag, String msg) {
        IKLog.i(tag, "%s", msg);
    }
}
