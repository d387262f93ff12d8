package framework.component.lifecycle.api;

import android.app.Application;
import android.content.Context;

/**
 * A part of the app that takes part in its start. The Application runs each callback on every component in order of
 * getPriority, higher first. A callback a component leaves out goes to AppComponentDefaults.
 */
public interface AppComponent {

    default void attachBaseContext(Context context) {
        AppComponentDefaults.defaultAttachBaseContext(this, context);
    }

    default void beforeAppCreate(Application application) {
    }

    default void afterAppCreate(Application application) {
        AppComponentDefaults.defaultAfterAppCreate(this, application);
    }

    /** The first Activity of the app was started. */
    default void onAppForeground() {
        AppComponentDefaults.defaultOnAppForeground(this);
    }

    /** The last started Activity of the app was stopped. */
    default void onAppBackground() {
        AppComponentDefaults.defaultOnAppBackground(this);
    }

    default void onAppTerminate() {
        AppComponentDefaults.defaultOnAppTerminate(this);
    }

    default short getPriority() {
        return AppComponentDefaults.defaultGetPriority(this);
    }

    default void onEvent(String event, Object... args) {
        AppComponentDefaults.defaultOnEvent(this, event, args);
    }
}
