/*
 * Xiaomi implementation of VendorPushPlugin. init starts registration with the app id and key read
 * from app metadata, and routes the SDK's log output to Logcat. register and registerByDeviceId
 * bind only when MiPushClient already has a registration id. Before that id exists,
 * MiMessageReceiver does the binding when the register result arrives, using the static
 * registeredUid kept here.
 */
package com.wellara.luban.comm.push.platform.mi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.register.RegisterHelper;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import lib.push.sdk.core.internal.log.PushLog;
import lib.push.sdk.core.internal.util.AppMetaUtil;

@SuppressLint("RestrictedApi")
public class MiPushPlugin implements VendorPushPlugin {
    /**
     * Zero means no user. MiMessageReceiver reads it when the token arrives. unRegister clears it
     * only when the id matches, so unbinding an old id keeps a newer user.
     */
    public static long registeredUid = 0;

    @Override
    public void unRegister(Context context, long uid) {
        PushLog.debug("MiPushPlugin", "unRegister uid:" + uid);
        if (uid == registeredUid) {
            registeredUid = 0;
        }
    }

    @Override
    public void register(Context context, final long uid) {
        // Stored before the token lookup, so a user registered before registration completes is
        // still bound later by the receiver.
        registeredUid = uid;
        // This is empty until the register result has arrived, and in that case the uid bind is
        // left to MiMessageReceiver.
        String token = MiPushClient.getRegId(context);
        PushLog.debug("MiPushPlugin", "register token:" + token);
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.registerWithUid(context, uid, 3, token);
        }
    }

    @Override
    public void init(Context context) {
        // Without metadata, or when reading it yields null, registerPush is skipped, but the
        // logger below is still installed.
        if (AppMetaUtil.hasMetaData(context)) {
            Bundle metaData = AppMetaUtil.readMetaData(context);
            if (metaData != null) {

                PushLog.debug("MiPushPlugin", "init registerPush");
                // The two metadata keys supply the id and key; a missing key yields null from
                // getString.
                MiPushClient.registerPush(context, metaData.getString("MI_APP_ID"), metaData.getString("MI_APP_KEY"));
            }
        }

        // Forwards each SDK log line, with or without a throwable, to Logcat under the plugin's
        // tag.
        Logger.setLogger(context, new LoggerInterface() {

            @Override
            public void log(String message, Throwable throwable) {
                Log.d("MiPushPlugin", message, throwable);
            }

            @Override
            public void log(String message) {
                Log.d("MiPushPlugin", message);
            }
        });
    }

    @Override
    public void registerByDeviceId(Context context) {
        PushLog.debug("MiPushPlugin", "registerByDeviceId");
        // Before registration completes there is no id here, and the device bind then happens in
        // MiMessageReceiver while push is enabled.
        String token = MiPushClient.getRegId(context);
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.registerWithDeviceId(context, 3, token);
        }
    }

    @Override
    public String name() {
        return "MiPushPlugin";
    }
}
