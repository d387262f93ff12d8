/*
 * Looks up manifest meta-data values by key through MetaDataLoader; getString narrows the value to
 * a String.
 */
package app.environment.util;

import android.content.Context;

/** Environment settings the app ships: the manifest meta-data (ikenv_<Env>_config, ikenv_<Env>_<name>, ...). */
public final class ConfigStore {
    private ConfigStore() {
    }

    public static String getString(Context context, String key) {
        Object value = getValue(context, key);
        // A missing key or a value of another type, such as an integer, gives null.
        return (value instanceof String) ? (String) value : null;
    }

    public static Object getValue(Context context, String key) {
        return MetaDataLoader.getMetaData(context).get(key);
    }
}
