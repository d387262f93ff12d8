/*
 * Persists a string gid for each numeric id, grouped under a per-instance key prefix. Every
 * GidStore shares one static GidPrefs, which opens the "Connection_Gid_Store" file on first access
 * through double-checked locking on a volatile field. Stored keys take the form "-" + prefix + "-"
 * + id, so for prefix "a" and id 5 the key is "-a-5". clearAll empties the file for every prefix
 * at once.
 */
package app.connection.config;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import app.net.channel.ChannelRegistry;

public class GidStore {
    /**
     * The null default means getGid returns null for an id that was never set.
     */
    public static final GidPrefs gidPrefs = new GidPrefs("", (String) null);
    public final String keyPrefix;

    public GidStore(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    public static GidStore forPrefix(String keyPrefix) {
        return new GidStore(keyPrefix);
    }

    public final String buildKey(long kxbid) {
        return this.keyPrefix + "-" + kxbid;
    }

    public static void clearAll() {
        gidPrefs.clear();
    }

    public void setGid(long kxbid, String gid) {
        final String key = buildKey(kxbid);
        final String oldGid = gidPrefs.getValue(key);
        // gid must be non-null, since equals is called on it. Writing only on change avoids a
        // synchronous commit when the value is already stored.
        if (!gid.equals(oldGid)) {
            gidPrefs.putValue(key, gid);
        }
    }

    public String getGid(long kxbid) {
        final String key = buildKey(kxbid);
        return gidPrefs.getValue(key);
    }

    public static class GidPrefs {
        public final String keyPrefix;
        public final String defaultValue;
        public volatile SharedPreferences prefs;

        public GidPrefs(final String keyPrefix, final String defaultValue) {
            this.keyPrefix = keyPrefix;
            this.defaultValue = defaultValue;
        }

        @SuppressLint("ApplySharedPref")
        public void putValue(final String key, final String value) {
            ensurePrefs();
            // commit makes this write synchronous, unlike the apply calls used by the other stores
            // in this package.
            this.prefs.edit().putString(prefixedKey(key), value).commit();
        }

        public final void ensurePrefs() {
            if (this.prefs == null) {
                // The second null check inside the lock stops two threads from both opening the
                // file. The volatile field makes the assigned instance visible to readers that
                // skip the lock.
                synchronized (this) {
                    if (this.prefs == null) {
                        this.prefs = ChannelRegistry.getContext().getSharedPreferences("Connection_Gid_Store", 0);
                    }
                }
            }
        }

        public String getValue(String key) {
            ensurePrefs();
            return this.prefs.getString(prefixedKey(key), this.defaultValue);
        }

        @SuppressLint("ApplySharedPref")
        public void clear() {
            ensurePrefs();
            this.prefs.edit().clear().commit();
        }

        public final String prefixedKey(final String key) {
            return this.keyPrefix + "-" + key;
        }
    }
}
