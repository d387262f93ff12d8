/*
 * Keeps the application context of the given context, or the context itself when it has none.
 */
package sdk.live.longlink.conn.core.util.device;

import android.content.Context;

/**
 * The device the connection runs on.
 */
public class DeviceEnv {
    public final Context context;

    public DeviceEnv(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }
}
