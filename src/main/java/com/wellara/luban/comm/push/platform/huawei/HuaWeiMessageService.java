/*
 * Handles Huawei push callbacks under code 8. A non-empty payload goes to PushEventHandler. Each
 * non-empty new token is stored in the static token field. It is then bound to the user id held by
 * HuaWeiPushPlugin when that id is positive, and to the device while push is enabled. The plugin
 * reads the same field, so whichever side learns its value last does the binding.
 */
package com.wellara.luban.comm.push.platform.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.wellara.luban.comm.push.register.RegisterHelper;

import lib.push.sdk.core.internal.PushSettings;
import lib.push.sdk.core.internal.message.receive.PushEventHandler;
import lib.push.sdk.core.internal.log.PushLog;

public class HuaWeiMessageService extends HmsMessageService {
    /**
     * Stays null until the first non-empty token arrives. Until then the plugin's register and
     * registerByDeviceId skip binding.
     */
    public static String token;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushLog.debug("HuaWeiMessageService", "onMessageReceived remoteMessage:" + remoteMessage);
        String data = remoteMessage.getData();
        // Empty payloads are dropped before reaching the event handler.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        PushEventHandler.handle(getApplicationContext(), 8, data);
    }

    @Override
    public void onNewToken(String token) {
        PushLog.debug("HuaWeiMessageService", "onNewToken token:" + token);
        PushLog.debug("HuaWeiMessageService", "onNewToken sUId:" + HuaWeiPushPlugin.registeredUid);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        HuaWeiMessageService.token = token;
        // Zero means no user is registered, so only the device binding below can run.
        if (HuaWeiPushPlugin.registeredUid > 0) {
            RegisterHelper.registerWithUid(getApplicationContext(), HuaWeiPushPlugin.registeredUid, 8, token);
        }
        if (PushSettings.getInstance().isPushEnabled()) {
            RegisterHelper.registerWithDeviceId(getApplicationContext(), 8, token);
        }

    }
}
