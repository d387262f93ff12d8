package app.environment.util;

import android.content.Context;

/**
 * Environment settings stored on the device ("ikenv_config" SharedPreferences, next to current_env). A stored value
 * takes precedence over the manifest meta-data; EnvConfig.reset clears them with the rest of the file.
 */
public final class ConfigStore {
    private ConfigStore() {
    }

    public static String getString(Context context, String key) {
        Object value = getValue(context, key);
        return (value instanceof String) ? (String) value : null;
    }

    public static Object getValue(Context context, String key) {
        return context.getSharedPreferences("ikenv_config", Context.MODE_PRIVATE).getAll().get(key);
    }
}
