/*
 * Stores two QoS message settings, a cache timeout and an ack interval, in the shared
 * "Qos_Msg_Timeout_Store" file. They default to 600 and 5. The setters ignore zero, negative and
 * unchanged values, so only real changes reach the preferences. Both stores are built during class
 * initialization from ChannelRegistry.getContext().
 */
package app.connection.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.channel.ChannelRegistry;

public class QosTimeouts {
    /**
     * The int default is widened to long when passed to getLong, so an unset value reads back as
     * 600.
     */
    public static final CacheTimeoutStore cacheTimeoutStore = new CacheTimeoutStore(ChannelRegistry.getContext(), 600);
    public static final AckIntervalStore ackIntervalStore = new AckIntervalStore(ChannelRegistry.getContext(), 5);

    public static void setCacheTimeout(long secs) {
        // Comparing with the stored value first avoids an edit when nothing would change.
        if (secs > 0 && cacheTimeoutStore.getValue() != secs) {
            cacheTimeoutStore.setValue(secs);
        }
    }

    public static void setAckInterval(long secs) {
        if (secs > 0 && ackIntervalStore.getValue() != secs) {
            ackIntervalStore.setValue(secs);
        }
    }

    public static long getCacheTimeout() {
        return cacheTimeoutStore.getValue();
    }

    public static long getAckInterval() {
        return ackIntervalStore.getValue();
    }

    public static class CacheTimeoutStore {
        public final SharedPreferences prefs;
        public final int defaultValue;

        public CacheTimeoutStore(Context context, final int defaultValue) {
            this.prefs = context.getSharedPreferences("Qos_Msg_Timeout_Store", 0);
            this.defaultValue = defaultValue;
        }

        public void setValue(long timeout) {
            // apply writes asynchronously, but readers in the same process see the new value at
            // once.
            this.prefs.edit().putLong("cache_timeout", timeout).apply();
        }

        public long getValue() {
            return this.prefs.getLong("cache_timeout", this.defaultValue);
        }
    }

    public static class AckIntervalStore {
        public final SharedPreferences prefs;
        public final int defaultValue;

        public AckIntervalStore(final Context context, final int defaultValue) {
            this.prefs = context.getSharedPreferences("Qos_Msg_Timeout_Store", 0);
            this.defaultValue = defaultValue;
        }

        public void setValue(long interval) {
            // This uses a different key from the cache timeout store in the same file, so the two
            // values do not overwrite each other.
            this.prefs.edit().putLong("", interval).apply();
        }

        public long getValue() {
            return this.prefs.getLong("", this.defaultValue);
        }
    }
}
