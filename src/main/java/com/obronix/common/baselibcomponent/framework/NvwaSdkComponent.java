/*
 * Base component that forwards the attach, before-create and after-create lifecycle stages to the
 * shared NvwaSubComponentsManager singleton, which loads and drives the configured sub-components.
 * Foreground, background, terminate, event and priority calls are not forwarded and go to
 * AppComponentDefaults instead. Every subclass instance talks to the same INSTANCE, so that
 * manager's flags keep each stage from reaching the sub-components more than once.
 */
package com.obronix.common.baselibcomponent.framework;

import android.app.Application;
import android.content.Context;

import framework.component.lifecycle.api.AppComponent;
import framework.component.lifecycle.api.AppComponentDefaults;

public abstract class NvwaSdkComponent implements AppComponent {

    @Override
    public void attachBaseContext(Context context) {
        // install must run before attachBaseContext: the manager dispatches only to components
        // already in its list and then marks the stage done, so a component installed later would
        // never receive attachBaseContext.
        NvwaSubComponentsManager.INSTANCE.install(context);
        NvwaSubComponentsManager.INSTANCE.attachBaseContext(context);
    }

    @Override
    public void beforeAppCreate(Application application) {
        NvwaSubComponentsManager.INSTANCE.beforeAppCreate(application);
    }

    @Override
    public void onAppForeground() {
        AppComponentDefaults.defaultOnAppForeground(this);
    }

    @Override
    public void afterAppCreate(Application application) {
        NvwaSubComponentsManager.INSTANCE.afterAppCreate(application);
    }

    @Override
    public void onAppBackground() {
        AppComponentDefaults.defaultOnAppBackground(this);
    }

    @Override
    public void onAppTerminate() {
        AppComponentDefaults.defaultOnAppTerminate(this);
    }

    @Override
    public short getPriority() {
        return AppComponentDefaults.defaultGetPriority(this);
    }

    @Override
    public void onEvent(String event, Object... args) {
        AppComponentDefaults.defaultOnEvent(this, event, args);
    }
}
