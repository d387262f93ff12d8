package lib.comm.sdk.core.conn.net.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network, read from ConnectivityManager; init gives it the application context.
 */
public final class NetworkStatus {
    private static volatile Context context;

    public static void init(Context context) {
        NetworkStatus.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /** Whether a network is connected; defaultValue when not initialized. */
    public static boolean isAvailable(boolean defaultValue) {
        Context current = context;
        if (current == null) {
            return defaultValue;
        }
        ConnectivityManager manager = (ConnectivityManager) current.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOnline(boolean defaultValue) {
        return isAvailable(defaultValue);
    }
}
