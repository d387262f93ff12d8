package lib.push.sdk.core.internal.message.receive;

import android.content.Context;

import base.link.comm.core.push.PushListener;
import base.link.comm.core.push.PushManager;
import lib.push.sdk.core.internal.log.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push message that arrived (a vendor's data / pass-through message, or a long-link push on channel 6): its JSON goes
 * to every push listener's onPassThrough with the channel code. Text that is not a JSON object is dropped.
 */
public final class PushEventHandler {
    private PushEventHandler() {
    }

    public static void handle(Context context, int channel, String data) {
        JSONObject msg;
        try {
            msg = new JSONObject(data);
        } catch (JSONException | NullPointerException e) {
            PushLog.info("PushEventHandler", "channel " + channel + " message is not JSON: " + data);
            return;
        }
        PushLog.debug("PushEventHandler", "channel " + channel + " message: " + msg);
        for (PushListener listener : PushManager.getInstance().getListeners()) {
            listener.onPassThrough(context, channel, msg);
        }
    }
}
