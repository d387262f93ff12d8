package app.environment.listener;

import com.quavatro.ingkee.ikenv.environment.IKEnvironment;

/** Told of an environment switch: before the new environment is saved, and after. */
public interface EnvironmentSwitchListener {
    void onEnvChanging(IKEnvironment from, IKEnvironment to);

    void onEnvChanged(IKEnvironment now);
}
