package app.environment.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The app's manifest meta-data; an empty Bundle when there is none or it cannot be read. */
public final class MetaDataLoader {
    private MetaDataLoader() {
    }

    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            EnvLog.warn("无法读取 meta-data: " + e);
        }
        return new Bundle();
    }
}
