/*
 * Keeps a list of backup HTTP addresses in SharedPreferences and hands out one of them at random.
 * setBackupUris writes through the shared UriCache, getBackupUri reads from it, and
 * clearBackupUris wipes it. The cache holds a volatile in-memory copy, so preferences are read
 * only when that copy is null: on the first load, or after a clear.
 */
package http.backup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.net.channel.ChannelRegistry;
import app.sdk.link.client.conn.core.util.Logger;

import java.util.Arrays;
import java.util.Random;

public class HttpBackManager {
    /**
     * Built when the class loads, so ChannelRegistry must already hold a context the first time
     * this class is touched.
     */
    public static final UriCache store = new UriCache(ChannelRegistry.getContext(), "httpBack", "single_backup_uri");
    public static final Random random = new Random();

    /**
     * Null or empty input is ignored, and any list saved earlier stays in place.
     */
    public static void setBackupUris(final String[] singleBackupUris) {
        if (singleBackupUris == null || singleBackupUris.length < 1) {
            return;
        }
        Logger.info("HttpBackManager", "HttpBackManager set -> " + Arrays.toString(singleBackupUris));
        store.save(singleBackupUris);
    }

    /**
     * 随机返回一个已保存的备份地址
     */
    public static String getBackupUri() {
        String[] singleBackupUris = store.load();
        // 没配置单独的备份地址
        if (singleBackupUris == null || singleBackupUris.length < 1) {
            return null;
        }
        int len = singleBackupUris.length;
        // nextInt(len) returns a value from 0 to len-1, so with three saved addresses each one has
        // an equal chance on every call.
        String uri = singleBackupUris[random.nextInt(len)];
        Logger.info("HttpBackManager", "HttpBackManager get -> " + uri);
        return uri;
    }

    public static void clearBackupUris() {
        store.clear();
    }

    public static class UriCache {
        public final SharedPreferences prefs;
        public final String key;
        public volatile String[] cachedUris;

        public UriCache(Context context, String name, String key) {
            this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            this.key = key;
        }

        /**
         * 以逗号拼接保存, 内容未变化时不写入
         */
        public void save(String[] uris) {
            // Empty entries are skipped and each kept entry is followed by a comma, so {"a", "",
            // "b"} becomes "a,b,". A later split(",") drops the trailing empty piece and gives
            // {"a", "b"}.
            StringBuilder builder = new StringBuilder();
            for (String uri : uris) {
                if (!TextUtils.isEmpty(uri)) {
                    builder.append(uri);
                    builder.append(",");
                }
            }
            String str = builder.toString();
            // If every entry is empty, nothing is stored and the old list stays.
            if (TextUtils.isEmpty(str)) {
                return;
            }
            // When the joined string equals the stored one, there is no write and the cache is
            // left as it is.
            if (prefs.getString(key, "").equals(str)) {
                return;
            }
            prefs.edit().putString(key, str).apply();
            synchronized (this) {
                this.cachedUris = str.split(",");
            }
        }

        public String[] load() {
            synchronized (this) {
                if (cachedUris != null) {
                    return cachedUris;
                }
            }

            String str = prefs.getString(key, null);
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            String[] arr = str.split(",");
            synchronized (this) {
                cachedUris = arr;
            }
            return arr;
        }

        @SuppressLint("ApplySharedPref")
        public void clear() {
            // Clears every key in this preferences file, not only key, and commits synchronously
            // before the cache is dropped.
            prefs.edit().clear().commit();
            synchronized (this) {
                cachedUris = null;
            }
        }
    }
}
