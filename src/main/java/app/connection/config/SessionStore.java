/*
 * Persists a single int session value in the "Connection_Session" preferences file, defaulting to
 * 0. setSession ignores 0 and unchanged values, so 0 means no session is stored. clearSession
 * empties the whole file with a synchronous commit.
 */
package app.connection.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import app.net.channel.ChannelRegistry;

public class SessionStore {
    public static final SessionPrefs sessionStore = new SessionPrefs(ChannelRegistry.getContext(), "session", 0);

    public static void setSession(int session) {
        // Negative values pass this check and are stored; only 0 is rejected.
        if (session != 0 && sessionStore.loadSession() != session) {
            sessionStore.saveSession(session);
        }
    }

    public static int getSession() {
        return sessionStore.loadSession();
    }

    public static void clearSession() {
        sessionStore.clear();
    }

    public static class SessionPrefs {
        public final SharedPreferences prefs;
        public final String key;
        public final int defaultValue;

        public SessionPrefs(Context context, final String key, final int defaultValue) {
            this.prefs = context.getSharedPreferences("Connection_Session", 0);
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public void saveSession(final int session) {
            this.prefs.edit().putInt(this.key, session).apply();
        }

        public int loadSession() {
            return this.prefs.getInt(this.key, this.defaultValue);
        }

        @SuppressLint("ApplySharedPref")
        public void clear() {
            // commit blocks until the cleared file is written, so a later getSession returns the
            // default 0.
            this.prefs.edit().clear().commit();
        }
    }
}
