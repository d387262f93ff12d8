// Stand-in for MiPush's MiPushClient (Xiaomi's SDK, which no public registry serves). registerPush issues the device a
// regId for the app id and sends the app's PushMessageReceiver the "register" result, as the MiPush service does
// (asynchronously, as a broadcast); getRegId answers it from then on.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static volatile String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName()).putExtra("command", "register");
        boolean valid = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        String issued = regId != null ? regId : "mi-" + appId + "-" + UUID.randomUUID();
        intent.putExtra("result_code", valid ? 0L : 70000001L);
        if (valid) {
            intent.putStringArrayListExtra("command_arguments", new ArrayList<>(Collections.singletonList(issued)));
        }
        Logger.log("registerPush " + appId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) {
                regId = issued;
            }
            context.sendBroadcast(intent);
        });
    }

    public static String getRegId(Context context) {
        return regId;
    }
}
