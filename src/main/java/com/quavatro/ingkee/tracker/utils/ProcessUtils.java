/*
 * Finds the current process's name by scanning the ActivityManager's running processes for the
 * entry whose pid matches this process.
 */
package com.quavatro.ingkee.tracker.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/** The running process's name, from the ActivityManager's process list; "" when it is not listed. */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    public static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Also returned when the service or its process list is unavailable.
        return "";
    }
}
