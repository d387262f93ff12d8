/*
 * Starts the app's components and forwards the Application lifecycle to them. The component list
 * is built once and sorted by priority. Each dispatch walks it in that order and logs every call
 * under the tag "Nvwa". onCreate wraps super.onCreate between beforeAppCreate and afterAppCreate.
 * A count of started activities turns activity starts and stops into app foreground and background
 * events.
 */
package com.wellara.core.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.obronix.common.baselibcomponent.BaseLibComponent;
import com.obronix.common.baselibcomponent.framework.NvwaSdkComponent;
import com.obronix.common.ikbasecomponent.IKBaseComponent;
import com.obronix.common.pickle.PickleComponent;
import com.obronix.common.verificationlib.RiskVerificationComponent;

import framework.component.lifecycle.api.AppComponent;

import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's start: runs every component's lifecycle, each callback on all components in order of their priority,
 * higher first.
 */
public class IKApplication extends Application {

    /**
     * Every component the app runs, in the order they run. The bare NvwaSdkComponent brings in the sub components
     * listed in the asset nvwa_project_components_config.json.
     */
    private static List<AppComponent> components() {
        List<AppComponent> components = new ArrayList<>(Arrays.asList(new IKBaseComponent(), new PickleComponent(),
                new BaseLibComponent(), new NvwaSdkComponent() {
                }));
        components.add(new RiskVerificationComponent());
        // Comparing b to a puts higher priorities first, e.g. 10 before 5; the sort is stable, so
        // equal priorities keep the order they were listed in.
        Collections.sort(components, (a, b) -> Short.compare(b.getPriority(), a.getPriority()));
        return components;
    }

    /**
     * Set while the object is constructed, before attachBaseContext runs, so the list exists for
     * the first dispatch.
     */
    private final List<AppComponent> components = components();
    private int startedActivities;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before any component runs, so components can already read IKFramework's context in
        // their own attachBaseContext.
        IKFramework.getInstance().setContext(this);
        dispatch("attachBaseContext", component -> component.attachBaseContext(base));
    }

    @Override
    public void onCreate() {
        dispatch("beforeAppCreate", component -> component.beforeAppCreate(this));
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment fires only on the 0 to 1 step, so starting a second activity does
                // not report the foreground again.
                if (startedActivities++ == 0) {
                    dispatch("onAppForeground", AppComponent::onAppForeground);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When one activity replaces another, the new one's start is counted before the
                // old one's stop, so the count stays above zero; only the last stop (1 to 0)
                // reports the background.
                if (--startedActivities == 0) {
                    dispatch("onAppBackground", AppComponent::onAppBackground);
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
        dispatch("afterAppCreate", component -> component.afterAppCreate(this));
    }

    @Override
    public void onTerminate() {
        // Components are told before the framework's own teardown.
        dispatch("onAppTerminate", AppComponent::onAppTerminate);
        super.onTerminate();
    }

    private void dispatch(String callback, Consumer<AppComponent> call) {
        for (AppComponent component : components) {
            Log.i("Nvwa", "[Nvwa component]" + callback + " " + component.getClass().getName());
            call.accept(component);
        }
    }
}
