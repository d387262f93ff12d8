package app.storage.prefs;

import android.content.SharedPreferences;

/** One string value kept under a key, with the value to read while nothing is stored. */
public final class StringPrefs {

    private StringPrefs() {
    }

    public interface Entry {
        String get();

        void put(String value);
    }

    /** An entry of the given preferences file. */
    public static Entry create(SharedPreferences prefs, String key, String def) {
        return new Entry() {
            @Override
            public String get() {
                return prefs.getString(key, def);
            }

            @Override
            public void put(String value) {
                prefs.edit().putString(key, value).commit();
            }
        };
    }

    /** An entry kept in memory only, for when there is no preferences file to write to. */
    public static Entry create(String key, String def) {
        return new Entry() {
            private volatile String value;

            @Override
            public String get() {
                return value == null ? def : value;
            }

            @Override
            public void put(String value) {
                this.value = value;
            }
        };
    }
}
