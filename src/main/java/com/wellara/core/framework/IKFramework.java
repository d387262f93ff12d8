package com.wellara.core.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import androidx.core.util.Supplier;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's context and its service registry: a component registers a provider for a service interface, and anyone
 * looks the service up by that interface.
 */
public final class IKFramework {
    private static final IKFramework INSTANCE = new IKFramework();

    private final Map<Class<?>, Supplier<?>> services = new ConcurrentHashMap<>();
    private volatile Context appContext;

    private IKFramework() {
    }

    public static IKFramework getInstance() {
        return INSTANCE;
    }

    /** Set by IKApplication as the app starts; SdkInitializer reaches it by reflection. */
    void setContext(Context context) {
        appContext = context;
    }

    public Context getAppContext() {
        return appContext;
    }

    /** A later registration for the same interface replaces the earlier one. */
    public <T> void registerService(Class<T> service, Supplier<? extends T> provider) {
        services.put(service, provider);
    }

    /** Null when nothing is registered for the interface. */
    public <T> T getService(Class<T> service) {
        Supplier<?> provider = services.get(service);
        return provider == null ? null : service.cast(provider.get());
    }

    public boolean isDebuggable() {
        Context context = appContext;
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The main process is the one named after the package. */
    public boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        return false;
    }
}
