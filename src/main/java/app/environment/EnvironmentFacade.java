/*
 * Static entry points that forward each call to the single EnvironmentManager instance, so callers
 * never hold a reference to it. init must run first, because every call here other than the two
 * listener methods reaches a manager method that throws a RuntimeException when the manager has
 * not been initialized.
 */
package app.environment;

import android.content.Context;

import com.quavatro.ingkee.ikenv.environment.IKEnvironment;

import app.environment.impl.EnvironmentManager;
import app.environment.listener.EnvironmentSwitchListener;

import java.util.Map;
import java.util.Set;

public class EnvironmentFacade {
    public static void init(Context context) {
        EnvironmentManager.getInstance().init(context);
    }

    public static IKEnvironment getCurrentEnv() {
        return EnvironmentManager.getInstance().getCurrentEnv();
    }


    public static Map<String, Object> getEnvConfig() {
        return EnvironmentManager.getInstance().getEnvConfig();
    }

    public static String getCurrentServiceInfoUrl() {
        return  EnvironmentManager.getInstance().getCurrentServiceInfoUrl();
    }

    public static Set<String> getSupportedEnvs() {
        return EnvironmentManager.getInstance().getSupportedEnvs();
    }

    public static IKEnvironment getDefaultEnv() {
        return EnvironmentManager.getInstance().getDefaultEnv();
    }

    public static void removeEnvListener(EnvironmentSwitchListener listener) {
        EnvironmentManager.getInstance().removeListener(listener);
    }

    /**
     * Registered listeners hear about the switch before and after it happens. The new choice is
     * written to preferences, so later launches start in it unless an overwrite install resets it.
     */
    public static void switchEnv(IKEnvironment env) {
        EnvironmentManager.getInstance().switchEnv(env);
    }

    public static void addEnvListener(EnvironmentSwitchListener listener) {
        EnvironmentManager.getInstance().addListener(listener);
    }
}
