// Stand-in for MiPush's PushMessageReceiver: the MiPush service's broadcasts to the app's receiver. Action
// com.xiaomi.mipush.RECEIVE_MESSAGE carries either a command result ("command", "command_arguments", "result_code") or a
// message ("content") whose "message_type" is "pass_through" or "notification_clicked"; com.xiaomi.mipush.MESSAGE_ARRIVED
// says a notification was shown.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("command")) {
            onReceiveRegisterResult(context, new MiPushCommandMessage(intent.getStringExtra("command"),
                    intent.getStringArrayListExtra("command_arguments"), intent.getLongExtra("result_code", -1L)));
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"));
        if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if ("notification_clicked".equals(intent.getStringExtra("message_type"))) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
