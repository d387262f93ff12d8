package lib.push.sdk.core.internal.message.dispatch;

import android.content.Context;

import app.luban.plugin.InkePushManager;
import base.link.comm.core.push.PushListener;
import base.link.comm.core.push.PushManager;
import lib.push.sdk.core.internal.log.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification the user tapped (its payload, handed over by the channel's dispatcher Activity): a JSON payload goes
 * to the push listeners' onNotification until one takes it, and is kept for Dart while Dart doesn't listen to
 * notifications yet; any other text is a link, for onLink.
 */
public final class PushDispatchHelper {
    private PushDispatchHelper() {
    }

    public static void dispatch(Context context, int channel, String data) {
        JSONObject msg;
        try {
            msg = new JSONObject(data);
        } catch (JSONException e) {
            for (PushListener listener : PushManager.getInstance().getListeners()) {
                listener.onLink(context, channel, data);
            }
            return;
        }
        PushLog.debug("PushDispatchHelper", "channel " + channel + " clicked: " + msg);
        InkePushManager notifications = InkePushManager.getInstance();
        if (!notifications.isNotificationEnabled()) {
            notifications.getCachedMessages().add(msg);
        }
        for (PushListener listener : PushManager.getInstance().getListeners()) {
            if (listener.onNotification(context, channel, msg)) {
                return;
            }
        }
    }
}
