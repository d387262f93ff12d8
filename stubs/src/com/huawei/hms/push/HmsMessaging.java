// Stand-in for HMS Push's HmsMessaging. With auto init on, HMS Core issues the device a push token and hands it to the
// app's HmsMessageService (the service the manifest declares for com.huawei.push.action.MESSAGING_EVENT), as the
// system would start it, on the main thread.
package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

public class HmsMessaging {
    private static String token;
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enabled) {
        if (!enabled) {
            return;
        }
        synchronized (HmsMessaging.class) {
            if (token == null) {
                token = "hms-" + UUID.randomUUID();
            }
        }
        Intent intent = new Intent(HmsMessageService.ACTION).setPackage(context.getPackageName()).putExtra("token", token);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo info : services) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    HmsMessageService service = (HmsMessageService) Class.forName(info.serviceInfo.name)
                            .getDeclaredConstructor().newInstance();
                    service.attach(context);
                    service.onCreate();
                    service.onStartCommand(intent, 0, 1);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
