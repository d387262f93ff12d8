package app.environment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** What the environment module needs to know about this installation of the app. */
public final class DeviceUtil {
    private static Boolean firstLaunch;

    private DeviceUtil() {
    }

    /**
     * True in the first process after the app was installed or updated: the install's update time differs from the
     * one recorded at the last launch. The answer is fixed for the rest of the process.
     */
    public static synchronized boolean isFirstLaunch(Context context) {
        if (firstLaunch == null) {
            PackageInfo info = packageInfo(context);
            long updateTime = (info != null) ? info.lastUpdateTime : 0;
            SharedPreferences pref = context.getSharedPreferences("ikenv_launch", Context.MODE_PRIVATE);
            firstLaunch = pref.getLong("last_update_time", -1) != updateTime;
            pref.edit().putLong("last_update_time", updateTime).apply();
        }
        return firstLaunch;
    }

    /** True when this install replaced an earlier one (an update), not a fresh install. */
    public static boolean isOverwriteInstall(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.firstInstallTime != info.lastUpdateTime;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
