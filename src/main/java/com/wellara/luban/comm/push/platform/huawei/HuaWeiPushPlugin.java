/*
 * Huawei implementation of VendorPushPlugin that shares static state with HuaWeiMessageService.
 * The plugin keeps the user id and the service keeps the token. If register runs before any token
 * exists, the later onNewToken call binds the stored uid. If a token already exists, register
 * binds it here at once. init only turns on HMS auto-init, which is what produces the token.
 */
package com.wellara.luban.comm.push.platform.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessaging;
import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.register.RegisterHelper;

import lib.push.sdk.core.internal.log.PushLog;

public class HuaWeiPushPlugin implements VendorPushPlugin {
    /**
     * Zero means no user. unRegister clears it only on an exact match. For example, after
     * register(5), unRegister(3) leaves 5 in place, so a newer user stays bound when a stale id is
     * unbound.
     */
    public static long registeredUid = 0;
    @Override
    public void unRegister(Context context, long uid) {
        PushLog.debug("HuaWeiPushPlugin", "unRegister uid:" + uid);
        if (registeredUid == uid) {
            registeredUid = 0;
        }
    }

    @Override
    public void register(Context context, long uid) {
        // The uid is recorded before the token check, so onNewToken can still bind it if the token
        // has not arrived yet.
        registeredUid = uid;
        PushLog.debug("HuaWeiPushPlugin", "register sTOKEN:" + HuaWeiMessageService.token);
        if (!TextUtils.isEmpty(HuaWeiMessageService.token)) {
            RegisterHelper.registerWithUid(context, uid, 8, HuaWeiMessageService.token);
        }
    }

    @Override
    public void init(Context context) {
        PushLog.debug("HuaWeiPushPlugin", "init");
        // With auto-init on, HMS obtains a token by itself and delivers it through
        // HuaWeiMessageService.onNewToken.
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }

    @Override
    public void registerByDeviceId(Context context) {
        PushLog.debug("HuaWeiPushPlugin", "registerByDeviceId sTOKEN:" + HuaWeiMessageService.token);
        if (!TextUtils.isEmpty(HuaWeiMessageService.token)) {
            RegisterHelper.registerWithDeviceId(context, 8, HuaWeiMessageService.token);
        }
    }

    @Override
    public String name() {
        return "HuaWeiPushPlugin";
    }
}
