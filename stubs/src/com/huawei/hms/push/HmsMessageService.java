// Stand-in for Huawei HMS Push's HmsMessageService (HMS Core's SDK, which no public registry serves). HMS Core talks to
// the app's subclass, declared with the action com.huawei.push.action.MESSAGING_EVENT, by starting it with an Intent:
// the extra "token" is a new push token (onNewToken), the extra "data" a data message (onMessageReceived).
package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("token")) {
            onNewToken(intent.getStringExtra("token"));
        }
        if (intent != null && intent.hasExtra("data")) {
            onMessageReceived(new RemoteMessage(intent.getStringExtra("data")));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /** What the system does before it starts a service: its context is the app's. */
    final void attach(Context app) {
        attachBaseContext(app);
    }
}
