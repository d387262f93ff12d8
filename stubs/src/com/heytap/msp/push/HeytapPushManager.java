// Stand-in for Heytap (Oppo) push's HeytapPushManager (the Heytap SDK, which no public registry serves). The simulated
// device supports Heytap push; register issues a register id for the app key and answers the callback on the main
// thread (0 = success, 14 = missing key or secret), as the push service does; getRegisterID answers it from then on.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static volatile String registerId;

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush() {
        return true;
    }

    public static String getRegisterID() {
        return registerId;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        boolean valid = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret);
        if (valid) {
            synchronized (HeytapPushManager.class) {
                if (registerId == null) {
                    registerId = "oppo-" + appKey + "-" + UUID.randomUUID();
                }
            }
        }
        String id = valid ? registerId : null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(valid ? 0 : 14, id));
    }

    public static void requestNotificationPermission() {
    }
}
