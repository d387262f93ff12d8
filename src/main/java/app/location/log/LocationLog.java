/*
 * Static helpers that write info and warning messages to the logger under the fixed tag
 * "iklocation".
 */
package app.location.log;

import com.quavatro.ingkee.logger.IKLog;

public class LocationLog {

    public static void info(String message) {
        IKLog.i("iklocation", message);
    }

    public static void warn(String message) {
        IKLog.w("iklocation", message);
    }

}
