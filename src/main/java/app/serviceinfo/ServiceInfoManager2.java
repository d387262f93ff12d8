/*
 * Keeps one process-wide instance that records the application context and a ServiceInfoManager
 * built for one base URL. init checks the URL, ignores later calls once both the context and the
 * manager are set, requires an Application context and then hands off to applyConfig. applyConfig
 * builds the manager on first use and replaces it, stopping the old one, only when the base URL
 * text changes. getString looks up a URL by key in the current manager, and getAppContext is what
 * ServiceInfoStore uses to reach the context, so init has to come first.
 */
package app.serviceinfo;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;

import app.serviceinfo.scheduler.UpdateScheduler;

public class ServiceInfoManager2 {

    private static final String TAG = "ServiceInfo";

    @SuppressLint("StaticFieldLeak")
    public static final ServiceInfoManager2 INSTANCE = new ServiceInfoManager2();

    public String configKey;
    public boolean debug = false;

    public ServiceInfoManager serviceConfig;
    public Context appContext;


    public static ServiceInfoManager2 getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String baseUrl, UpdateScheduler scheduler) {
        if (!UrlUtils.isValidBaseUrl(baseUrl)) {
            // The check is passed false so that it reports the bad URL; if it returns, the return
            // leaves the existing state unchanged.
            Checks.requirePrecondition(false, "Config is invalid!");
            return;
        }
        // Only a call that finds both fields already set counts as a repeat, so a second call
        // after a failed URL check still goes ahead.
        if (appContext != null && serviceConfig != null) {
            IKLog.w(TAG, "You init service info manager many times, but we just work for the first one.");
            return;
        }
        Checks.requirePrecondition(context instanceof Application,
                "appContext must be subclass of application, " +
                        "You can get valid context by using context.getApplicationContext()");

        // The context is stored before applyConfig runs, so any code reached from create can
        // already use getAppContext.
        appContext = context;
        applyConfig(baseUrl, scheduler);
        IKLog.i(TAG, "Service info manager initialized.");
    }

    public Context getAppContext() {
        Checks.requirePrecondition(appContext != null, "Need to initialize service info manager first.");
        return appContext;
    }

    public boolean isDebug() {
        return debug;
    }

    public void applyConfig(String baseUrl, UpdateScheduler scheduler) {
        Checks.requirePrecondition(UrlUtils.isValidBaseUrl(baseUrl),
                "find a config exception, check your config and config's content!");
        if (serviceConfig == null) {
            serviceConfig = ServiceInfoManager.create(baseUrl, scheduler);
            configKey = baseUrl;
        } else {
            if (!UrlUtils.equalsText(baseUrl, this.configKey)) {
                // The old manager is stopped before it is replaced, so only one manager for the
                // new URL stays active.
                serviceConfig.stop();
                serviceConfig = ServiceInfoManager.create(baseUrl, scheduler);
                configKey = baseUrl;
            }
        }
        Checks.checkPostcondition(serviceConfig != null, "Can't apply config.");
    }

    public String getConfigKey() {
        Checks.requirePrecondition(configKey != null, "Need to initialize service info manager first.");
        // Returns "" rather than null when the precondition check returns without stopping the
        // call.
        return configKey == null ? "" : configKey;
    }

    public String getString(String key) {
        Checks.requirePrecondition(appContext != null, "Need to initialize service info manager first.");
        Checks.requirePrecondition(!TextUtils.isEmpty(key), "key is empty!");

        // Returns an empty string when no manager exists yet.
        return (serviceConfig != null) ? serviceConfig.getUrl(key) : "";
    }
}
