/*
 * Keeps one shared holder for an app Context and a debug flag, reached through the static instance
 * field or getInstance.
 */
package im.sdk.facade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppContextHolder {
    public static final AppContextHolder instance = new AppContextHolder();

    public static AppContextHolder getInstance() {
        return instance;
    }


    @SuppressLint("StaticFieldLeak")
    public volatile Context context;

    // 是否是开发环境
    public boolean debuggable;

    public Context getContext() {
        return context;
    }

    public boolean isDebuggable() {
        // This check runs only while the field is already true and a context is set, so the
        // manifest's FLAG_DEBUGGABLE can clear a true value but never turn a false one true.
        if (debuggable && context != null) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                debuggable = (0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            }
        }
        return debuggable;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
