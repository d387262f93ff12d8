/*
 * Handles Xiaomi push callbacks, all under code 3. Notification arrivals are only logged. A tapped
 * notification opens MiPushDispatcher with the message content. Pass-through messages go straight
 * to PushEventHandler. A successful register result carries the token, which is bound to
 * MiPushPlugin.registeredUid when that id is positive, and to the device while push is enabled.
 */
package com.wellara.luban.comm.push.platform.mi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellara.luban.comm.push.register.RegisterHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import lib.push.sdk.core.internal.PushSettings;
import lib.push.sdk.core.internal.message.receive.PushEventHandler;
import lib.push.sdk.core.internal.log.PushLog;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    public static final String TAG = "MiMessageReceiver";

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        PushLog.debug(TAG, "onNotificationMessageArrived message:" + message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        Intent intent = new Intent();
        intent.setClass(context, MiPushDispatcher.class);
        // A receiver context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The content travels as the "data" extra, which MiPushDispatcher reads and checks for
        // emptiness.
        intent.putExtra("data", message.getContent());
        context.startActivity(intent);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Pass-through content bypasses the dispatcher activity and goes to the event handler
        // without an empty check here.
        PushEventHandler.handle(context, 3, message.getContent());

    }

    @Override
    public void onReceiveRegisterResult(final Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The token is the first command argument. A null or empty argument list leaves it null,
        // and the isEmpty check below then skips all binding.
        String token = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        if ("register".equals(command)) {
            // Result code 0 marks success. Failed register results and any other command are
            // ignored.
            if (message.getResultCode() == 0L) {

                if (!TextUtils.isEmpty(token)) {
                    // Binds the user only while one is registered. The device is bound while push
                    // is enabled, as registerByDeviceId finds no token before this result arrives.
                    if (MiPushPlugin.registeredUid > 0) {
                        RegisterHelper.registerWithUid(context, MiPushPlugin.registeredUid, 3, token);
                    }
                    if (PushSettings.getInstance().isPushEnabled()) {
                        RegisterHelper.registerWithDeviceId(context, 3, token);
                    }
                }

            }
        }
    }

}
