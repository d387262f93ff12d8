/*
 * Keeps an int score per channel key in a private SharedPreferences file, opened lazily through
 * ChannelRegistry's context on first access to the single instance.
 */
package conn.strategy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import app.net.channel.ChannelRegistry;

public class ScoreStore {
    private SharedPreferences preferences;
    private static final ScoreStore INSTANCE = new ScoreStore();

    private ScoreStore() {
        preferences = null;
    }

    public static ScoreStore getInstance() {
        return INSTANCE;
    }

    public int getScore(String key) {
        SharedPreferences preferences = getPreferences();
        // Scores are stored under score_ plus the key, and -1 means none has been saved.
        return preferences.getInt(scoreKey(key), -1);
    }

    private String scoreKey(String key) {
        return "score_" + key;
    }

    @SuppressLint("ApplySharedPref")
    public void saveScore(String key, int score) {
        SharedPreferences preferences = getPreferences();
        String k = scoreKey(key);
        // commit() writes synchronously on the calling thread, so the value is persisted when this
        // returns.
        preferences.edit().putInt(k, score).commit();
    }

    @SuppressLint("ApplySharedPref")
    public void clearScores() {
        // Clears every entry in the file, not only score_ keys.
        getPreferences().edit().clear().commit();
    }

    private SharedPreferences getPreferences() {
        if (preferences != null) return preferences;
        return preferences = ChannelRegistry.getContext()
                .getSharedPreferences("conn_send_strategy_store",
                        Context.MODE_PRIVATE);
    }
}
