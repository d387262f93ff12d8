/*
 * Stores the seven connection timeouts and intervals in one SharedPreferences file. Each
 * TimeoutPref holds a key, a default and a validator. applyTimeouts pushes new values in, skipping
 * non-positive or unchanged ones. loadValue falls back to the default whenever the stored value
 * fails validation. Every field is built during class initialization from
 * ChannelRegistry.getContext(), so the context must be ready before this class is first touched.
 */
package app.connection.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import app.net.channel.ChannelRegistry;
import java.util.function.Predicate;

public class ConnTimeouts {
    /**
     * Accepts 1 to 100 inclusive. Values outside that range are never stored, and a stored
     * out-of-range value reads back as the default.
     */
    public static final Predicate<Integer> timeoutValidator = integer -> integer > 0 && integer <= 100;

    public static final TimeoutPref connectTimeout = new TimeoutPref(ChannelRegistry.getContext(), "connect", 10, timeoutValidator);

    public static final TimeoutPref handshakeTimeout = new TimeoutPref(ChannelRegistry.getContext(), "handshake", 10, timeoutValidator);

    public static final TimeoutPref loginTimeout = new TimeoutPref(ChannelRegistry.getContext(), "login", 10, timeoutValidator);

    public static final TimeoutPref heartbeatInterval = new TimeoutPref(ChannelRegistry.getContext(), "heartbeat-interval", 10, timeoutValidator);

    public static final TimeoutPref subscribeTimeout = new TimeoutPref(ChannelRegistry.getContext(), "subscribe", 10, timeoutValidator);

    public static final TimeoutPref backupConnectTimeout = new TimeoutPref(ChannelRegistry.getContext(), "http_back_conn_timeout", 5, timeoutValidator);

    /**
     * Its default of 100 sits exactly on the validator's upper bound, so it still counts as valid.
     */
    public static final TimeoutPref backupReadTimeout = new TimeoutPref(ChannelRegistry.getContext(), "http_back_read_timeout", 100, timeoutValidator);

    /**
     * For each value: zero or negative is ignored, a value equal to what loadValue reports is not
     * written, and anything else goes to saveValue, which may still drop it. For example,
     * connectTimeoutValue 150 passes the > 0 check and differs from the default 10, but saveValue
     * rejects it and 10 stays in effect.
     */
    public static void applyTimeouts(int heartbeatIntervalValue, int connectTimeoutValue, int handshakeTimeoutValue, int loginTimeoutValue, int subscribeTimeoutValue, int backupConnectTimeoutValue, int backupReadTimeoutValue) {
        if (heartbeatIntervalValue > 0) {
            if (heartbeatInterval.loadValue() != heartbeatIntervalValue) {
                heartbeatInterval.saveValue(heartbeatIntervalValue);
            }
        }
        if (connectTimeoutValue > 0) {
            if (connectTimeout.loadValue() != connectTimeoutValue) {
                connectTimeout.saveValue(connectTimeoutValue);
            }
        }
        if (handshakeTimeoutValue > 0) {
            if (handshakeTimeout.loadValue() != handshakeTimeoutValue) {
                handshakeTimeout.saveValue(handshakeTimeoutValue);
            }
        }
        if (loginTimeoutValue > 0) {
            if (loginTimeout.loadValue() != loginTimeoutValue) {
                loginTimeout.saveValue(loginTimeoutValue);
            }
        }
        if (subscribeTimeoutValue > 0) {
            if (subscribeTimeout.loadValue() != subscribeTimeoutValue) {
                subscribeTimeout.saveValue(subscribeTimeoutValue);
            }
        }
        if (backupConnectTimeoutValue > 0) {
            if (backupConnectTimeout.loadValue() != backupConnectTimeoutValue) {
                backupConnectTimeout.saveValue(backupConnectTimeoutValue);
            }
        }
        if (backupReadTimeoutValue > 0) {
            if (backupReadTimeout.loadValue() != backupReadTimeoutValue) {
                backupReadTimeout.saveValue(backupReadTimeoutValue);
            }
        }
    }

    /**
     * All TimeoutPref instances share the "Connection_Time" file, and clear() empties the whole
     * file. This resets every timeout to its default, not just the connect timeout.
     */
    public static void clearConnectTimeout() {
        connectTimeout.clear();
    }

    public static class TimeoutPref {
        public final SharedPreferences prefs;
        public final String key;
        public final int defaultValue;
        public final Predicate<Integer> validator;

        public TimeoutPref(Context context, String key, int defaultValue, Predicate<Integer> validator) {
            this.prefs = context.getSharedPreferences("Connection_Time", 0);
            this.key = key;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public void saveValue(int value) {
            if (!this.validator.test(value)) {
                return;
            }
            // Writes asynchronously with apply, so a read in the same process sees the new value
            // at once even though the disk write happens later.
            this.prefs.edit().putInt(this.key, value).apply();
        }

        public int loadValue() {
            // If nothing is stored, the default comes back and passes the validator. A stored 0 or
            // 101 is replaced by the default.
            int value = this.prefs.getInt(this.key, this.defaultValue);
            if (!this.validator.test(value)) {
                return this.defaultValue;
            }
            return value;
        }

        @SuppressLint("ApplySharedPref")
        public void clear() {
            // commit blocks until the file is written, so the reset is on disk when this returns.
            this.prefs.edit().clear().commit();
        }
    }
}
