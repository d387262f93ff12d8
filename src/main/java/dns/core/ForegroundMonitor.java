/*
 * Tracks whether any activity of the app is started by counting starts minus stops through
 * lifecycle callbacks, and tells the registered listener on each change between none and some.
 * Example: A starts with count 0, so listener(true) then count 1; B starts, count 2; A stops, 1; B
 * stops, 0, so listener(false).
 */
package dns.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ForegroundMonitor {

    public interface ForegroundListener {
        void onForegroundChanged(boolean foreground);
    }

    /**
     * Static, so every registered callback set shares one count and isForeground can read it
     * without a listener.
     */
    public static int activityCount = 0;

    public static int getActivityCount() {
        return activityCount;
    }

    public static int incrementCount() {
        return activityCount++;
    }

    public static int decrementCount() {
        return activityCount--;
    }

    public static boolean isForeground() {
        return activityCount > 0;
    }

    public static void register(Application application, ForegroundListener listener) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Checked before incrementing so only the first started activity reports the
                // foreground.
                if (getActivityCount() <= 0) {
                    listener.onForegroundChanged(true);
                }
                incrementCount();
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decremented first so the last stop sees zero and reports the background.
                decrementCount();
                if (getActivityCount() <= 0) {
                    listener.onForegroundChanged(false);
                }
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
