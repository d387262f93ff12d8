/*
 * Registers the base library as an app lifecycle component. Before the Application's onCreate, it
 * hands the Application to NvwaGlobalContext and reports a fixed priority; its other hooks are
 * empty or delegated to AppComponentDefaults.
 */
package com.obronix.common.baselibcomponent;

import android.app.Application;
import android.content.Context;

import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;

import framework.component.lifecycle.api.AppComponent;
import framework.component.lifecycle.api.AppComponentDefaults;

public class BaseLibComponent implements AppComponent {

    /**
     * Does nothing at attach time, so the global context is not available until beforeAppCreate
     * has run.
     */
    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void beforeAppCreate(Application app) {
        // The Application itself is stored as the app context.
        NvwaGlobalContext.setAppContext(app);
    }

    @Override
    public void onAppForeground() {
        AppComponentDefaults.defaultOnAppForeground(this);
    }

    @Override
    public void afterAppCreate(Application app) {
        AppComponentDefaults.defaultAfterAppCreate(this, app);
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
        // Fixed value 1800; IKBaseComponent returns 2100.
        return 1800;
    }

    @Override
    public void onEvent(String event, Object... args) {
        AppComponentDefaults.defaultOnEvent(this, event, args);
    }

}
