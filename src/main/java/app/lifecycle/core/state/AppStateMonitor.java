/*
 * Tracks whether the app is in the foreground by counting started Activities, and tells listeners
 * on each change. The callbacks are registered once, on the first addListener that finds an app
 * context, and the count starts from zero at that point. A listener added while the app is already
 * in the foreground hears nothing until the next change.
 */
package app.lifecycle.core.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's foreground and background changes, counted over its started Activities: foreground when the first starts,
 * background when the last stops. It watches from the first addListener on.
 */
public final class AppStateMonitor implements Application.ActivityLifecycleCallbacks {
    private static final AppStateMonitor INSTANCE = new AppStateMonitor();

    private final CopyOnWriteArrayList<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private boolean registered;
    private int started;

    public static AppStateMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Registration is tried on every add until it succeeds, so a listener added before the app
     * context exists still works once a later add finds the context.
     */
    public synchronized void addListener(AppStateListener listener) {
        listeners.add(listener);
        if (!registered && NvwaGlobalContext.getAppContext() != null) {
            registered = true;
            NvwaGlobalContext.getAppContext().registerActivityLifecycleCallbacks(this);
        }
    }

    public void removeListener(AppStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment fires only on the change from 0 to 1, for example when the first
        // Activity starts.
        if (started++ == 0) {
            for (AppStateListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement fires when the count drops back to 0, so switching between two
        // Activities (one starts before the other stops) causes no background event.
        if (--started == 0) {
            for (AppStateListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
