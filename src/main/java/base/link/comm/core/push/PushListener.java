package base.link.comm.core.push;

import android.content.Context;

import org.json.JSONObject;

/**
 * Receives pushes of every channel (code = the push channel).
 */
public interface PushListener {
    /** True when the listener showed the notification itself. */
    boolean onNotification(Context context, int code, JSONObject msg);

    void onPassThrough(Context context, int code, JSONObject msg);

    void onLink(Context context, int code, String link);
}
