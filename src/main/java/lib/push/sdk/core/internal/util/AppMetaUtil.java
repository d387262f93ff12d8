package lib.push.sdk.core.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import lib.push.sdk.core.internal.log.PushLog;

/**
 * The application's manifest meta-data, where the vendor keys live (MI_APP_ID, MI_APP_KEY, OPPO_APP_KEY, OPPO_APP_SECRET).
 */
public final class AppMetaUtil {
    private AppMetaUtil() {
    }

    public static boolean hasMetaData(Context context) {
        Bundle metaData = readMetaData(context);
        return metaData != null && !metaData.isEmpty();
    }

    /** Null when the package can't be read or declares no meta-data. */
    public static Bundle readMetaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            PushLog.info("AppMetaUtil", "readMetaData: " + e);
            return null;
        }
    }
}
