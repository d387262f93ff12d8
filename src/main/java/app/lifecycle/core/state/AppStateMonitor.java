package app.lifecycle.core.state;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.wellara.core.framework.IKFramework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Foreground / background of the app, counted from started activities of the application the app start gave
 * IKFramework.
 */
public final class AppStateMonitor {
    private static final AppStateMonitor instance = new AppStateMonitor();

    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private int started;
    private boolean registered;

    public static AppStateMonitor getInstance() {
        return instance;
    }

    public void addListener(AppStateListener listener) {
        register();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppStateListener listener) {
        listeners.remove(listener);
    }

    private synchronized void register() {
        Context context = IKFramework.getInstance().getAppContext();
        if (registered || !(context instanceof Application)) {
            return;
        }
        registered = true;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (started++ == 0) {
                    for (AppStateListener listener : listeners) {
                        listener.onForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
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
        });
    }
}
