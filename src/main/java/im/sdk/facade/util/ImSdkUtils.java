package im.sdk.facade.util;

import android.content.Context;
import android.content.SharedPreferences;

import im.sdk.facade.AppContextHolder;

/**
 * Keeps the logged-in IM user's id across restarts of the app.
 */
public class ImSdkUtils {
    private static final String PREFS = "nvwa_im_sdk";
    private static final String KEY_USER_ID = "user_id";

    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveUserId(long uid) {
        prefs().edit().putLong(KEY_USER_ID, uid).apply();
    }

    /**
     * 0 when no user is saved.
     */
    public static long getUserId() {
        return prefs().getLong(KEY_USER_ID, 0);
    }

    public static void clearUserId() {
        prefs().edit().remove(KEY_USER_ID).apply();
    }
}
