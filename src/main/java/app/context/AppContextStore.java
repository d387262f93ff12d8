/*
 * Stores one process-wide Context in a volatile static field; get returns whatever was last set,
 * possibly null.
 */
package app.context;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContextStore {
    @SuppressLint("StaticFieldLeak")
    public static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
