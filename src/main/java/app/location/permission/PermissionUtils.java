/*
 * Reports whether the app holds location permission, choosing the check by API level. From 23 it
 * asks ContextCompat about the runtime permissions, on 19–22 it queries app ops 0 and 1 by
 * reflection, and below 19 it reports granted. In every path, a result of 0 means granted.
 */
package app.location.permission;

import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

public class PermissionUtils {
    public PermissionUtils() {
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean hasLocationPermission(Context context) {
        if (!isMarshmallowOrLater()) {
            if (isKitKatOrLater()) {
                try {
                    // Granted if either op returns 0. A failed reflective lookup yields -1 and
                    // counts as denied, while an exception escaping checkAppOp counts as granted.
                    return checkAppOp(context, 0) == 0 ? true : checkAppOp(context, 1) == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }
        } else {
            boolean fineGranted = checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
            boolean coarseGranted = checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0;
            return fineGranted || coarseGranted;
        }


        return true;
    }


    /**
     * Below 23 this repeats hasLocationPermission's two app-op checks, so the methods differ only
     * from 23 up, where coarse permission alone is not enough here.
     */
    public static boolean hasFineLocationPermission(Context context) {
        if (!isMarshmallowOrLater()) {
            if (isKitKatOrLater()) {
                try {
                    return checkAppOp(context, 0) == 0 ? true : checkAppOp(context, 1) == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }
        } else {
            boolean fineGranted = checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
            return fineGranted;
        }


        return true;
    }


    // Queries AppOpsManager.checkOp via reflection; -1 when unavailable
    public static int checkAppOp(Context context, int op) {
        if (isKitKatOrLater()) {
            Object appOps = context.getSystemService("appops");

            try {
                // A null service or a missing hidden method throws inside this try and becomes -1.
                // Binder.getCallingUid gives this process's own uid when no IPC call is being
                // served.
                Class appOpsClass = appOps.getClass();
                Method checkOp = appOpsClass.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                Integer result = (Integer) checkOp.invoke(appOps, new Object[]{op, Binder.getCallingUid(), context.getPackageName()});
                return result.intValue();
            } catch (Throwable e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns 0 when granted; any exception becomes -1, which callers treat as denied.
     */
    public static int checkPermission(Context context, String permission) {
        try {
            return androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
        } catch (Exception e) {
            return -1;
        }
    }


}
