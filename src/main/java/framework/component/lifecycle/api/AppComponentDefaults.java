/*
 * Holds the fallbacks that AppComponent's default methods delegate to. Each hook here is empty,
 * and the component is passed only as an argument.
 */
package framework.component.lifecycle.api;

import android.app.Application;
import android.content.Context;

/** What an AppComponent does in a callback it leaves to the defaults: nothing, at the default priority. */
public final class AppComponentDefaults {
    /**
     * A component that leaves out getPriority runs at 1000; since higher runs first, one returning
     * more runs before it and one returning less after it.
     */
    public static final short DEFAULT_PRIORITY = 1000;

    private AppComponentDefaults() {
    }

    public static void defaultAttachBaseContext(AppComponent component, Context context) {
    }

    public static void defaultAfterAppCreate(AppComponent component, Application application) {
    }

    public static void defaultOnAppForeground(AppComponent component) {
    }

    public static void defaultOnAppBackground(AppComponent component) {
    }

    public static void defaultOnAppTerminate(AppComponent component) {
    }

    public static short defaultGetPriority(AppComponent component) {
        return DEFAULT_PRIORITY;
    }

    public static void defaultOnEvent(AppComponent component, String event, Object... args) {
    }
}
