/*
 * Oppo implementation of VendorPushPlugin built on HeytapPushManager, with all per-instance state.
 * init should run first: it starts the SDK, reads the app key and secret from metadata, and asks
 * for notification permission when the first activity resumes. register and registerByDeviceId
 * bind with code 9 using the current registration id when one exists. Otherwise they call
 * HeytapPushManager.register and bind from its callback. The user callback checks registeredUid
 * and the device callback checks deviceIdRegistered before binding.
 */
package com.wellara.luban.comm.push.platform.oppo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.register.RegisterHelper;
import com.quavatro.ingkee.logger.IKLog;

import lib.push.sdk.core.internal.log.PushLog;
import lib.push.sdk.core.internal.platform.oppo.OppoRegisterCallback;
import lib.push.sdk.core.internal.util.AppMetaUtil;

public class OppoPushPlugin implements VendorPushPlugin {
    /**
     * Starts at -1, and a matching unRegister sets it to 0. The user callback requires uid > 0 and
     * equality with this field, so neither value lets a pending callback bind.
     */
    public long registeredUid = -1;
    /**
     * Empty until init reads them, and null if the metadata lacks a key. register and
     * registerByDeviceId pass both to HeytapPushManager.register when no registration id exists
     * yet.
     */
    public String mAppKey = "";
    public String mAppSecret = "";
    /**
     * Set once registerByDeviceId passes the support check, and read by its async callback before
     * binding the device.
     */
    public boolean deviceIdRegistered = false;


    @Override
    public void register(final Context context, final long uid) {
        PushLog.debug("OppoPushPlugin", "register isSupportPush:" + HeytapPushManager.isSupportPush());
        // Recorded even when push is unsupported, so a later unRegister with this id still matches
        // it.
        registeredUid = uid;
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        // An existing registration id is bound at once. An empty one triggers a fresh
        // registration, and binding then waits for the callback.
        String token = HeytapPushManager.getRegisterID();
        PushLog.debug("OppoPushPlugin", "register token:" + token);
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.registerWithUid(context, uid, 9, token);
        } else {
            HeytapPushManager.register(context, mAppKey, mAppSecret, new OppoRegisterCallback() {
                @Override
                public void onRegister(int i, String token) {
                    PushLog.debug("OppoPushPlugin", "register onRegister token:" + token);
                    // 0 means success. The uid captured at call time is bound only while it is
                    // still registeredUid, so an unRegister in between stops the bind.
                    if (i == 0) {

                        if (!TextUtils.isEmpty(token)) {
                            if (uid > 0 && uid == registeredUid) {
                                RegisterHelper.registerWithUid(context, uid, 9, token);
                            }
                        }

                    }

                }
            });
        }
    }

    @Override
    public void init(final Context context) {
        // The SDK is initialised before isSupportPush is queried. On unsupported devices init
        // returns straight after, leaving the key, secret and permission hook unset.
        HeytapPushManager.init(context, false);
        PushLog.debug("OppoPushPlugin", "init isSupportPush:" + HeytapPushManager.isSupportPush());
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        // A null Bundle ends init here, so later registrations pass empty credentials and no
        // permission request is scheduled.
        Bundle bundle = AppMetaUtil.readMetaData(context);
        PushLog.info("OppoPushPlugin", "init metaData:" + bundle);
        if (bundle == null) {
            return;
        }
        mAppKey = bundle.getString("OPPO_APP_KEY");
        mAppSecret = bundle.getString("OPPO_APP_SECRET");
        PushLog.info("OppoPushPlugin", "init mAppKey:" + mAppKey);
        // Only *** or an empty string is logged, never the secret itself. The next statement casts
        // the context to Application, so init needs the application context, and any other Context
        // type throws ClassCastException.
        PushLog.info("OppoPushPlugin", "init mAppSecret:" + (TextUtils.isEmpty(mAppSecret) ? "" : "***"));

        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Asked on the first resumed activity only. The callback unregisters itself right
                // after, so each init requests the permission at most once.
                HeytapPushManager.requestNotificationPermission();
                ((Application) context).unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void unRegister(Context context, long uid) {
        PushLog.debug("OppoPushPlugin", "unRegister uid:" + uid);
        // The reset to 0 makes a register callback still in flight for this uid skip its bind,
        // because 0 fails the uid > 0 check.
        if (uid == registeredUid) {
            registeredUid = 0;
        }
    }

    @Override
    public void registerByDeviceId(final Context context) {
        PushLog.debug("OppoPushPlugin", "registerByDeviceId");
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        // Set before the async register request, so that request's callback finds it true and
        // binds the device.
        deviceIdRegistered = true;
        String token = HeytapPushManager.getRegisterID();
        PushLog.debug("OppoPushPlugin", "registerByDeviceId token:" + token);
        IKLog.d("PushUtils", "OppoPushLoader registerByDeviceId token:" + token, new Object[0]);
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.registerWithDeviceId(context, 9, token);
        } else {
            HeytapPushManager.register(context, mAppKey, mAppSecret, new OppoRegisterCallback() {
                @Override
                public void onRegister(int i, String token) {
                    PushLog.debug("OppoPushPlugin", "registerByDeviceId onRegister token:" + token);
                    if (i == 0) {
                        // As in register, a bind needs success code 0 and a non-empty token.
                        if (!TextUtils.isEmpty(token) && OppoPushPlugin.this.deviceIdRegistered) {
                            RegisterHelper.registerWithDeviceId(context, 9, token);
                        }
                    }
                }

                @Override
                public void onUnRegister(int i) {
                    // Defers to the base callback; unregister results are otherwise not acted on
                    // here.
                    super.onUnRegister(i);
                }
            });
        }
    }

    @Override
    public String name() {
        return "OppoPushPlugin";
    }
}
