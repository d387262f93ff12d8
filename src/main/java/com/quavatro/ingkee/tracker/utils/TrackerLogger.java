/*
 * Sends the tracker's debug and error messages to IKLog under the fixed tag "Trackers", with no
 * format arguments.
 */
package com.quavatro.ingkee.tracker.utils;

import com.quavatro.ingkee.logger.IKLog;

/** The tracker's log tag. */
public final class TrackerLogger {
    private static final String TAG = "Trackers";

    private TrackerLogger() {
    }

    public static void d(String msg) {
        IKLog.d(TAG, msg);
    }

    public static void e(String msg) {
        IKLog.e(TAG, msg);
    }
}
