/*
 * Lifecycle component with a fixed priority that does no work of its own: beforeAppCreate is empty
 * and every other hook is handed to AppComponentDefaults.
 */
package com.obronix.common.ikbasecomponent;

import android.app.Application;
import android.content.Context;

import framework.component.lifecycle.api.AppComponent;
import framework.component.lifecycle.api.AppComponentDefaults;

public class IKBaseComponent implements AppComponent {

    @Override
    public void attachBaseContext(Context context) {
        AppComponentDefaults.defaultAttachBaseContext(this, context);
    }

    /**
     * Left empty, so this stage, unlike the others, is not passed to AppComponentDefaults.
     */
    @Override
    public void beforeAppCreate(Application application) {

    }

    @Override
    public void onAppForeground() {
        AppComponentDefaults.defaultOnAppForeground(this);
    }

    @Override
    public void afterAppCreate(Application application) {
        AppComponentDefaults.defaultAfterAppCreate(this, application);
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
        // Fixed value 2100; BaseLibComponent returns 1800.
        return 2100;
    }

    @Override
    public void onEvent(String event, Object... args) {
        AppComponentDefaults.defaultOnEvent(this, event, args);
    }

}
