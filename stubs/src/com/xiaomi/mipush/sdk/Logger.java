// Stand-in for MiPush's Logger: the SDK's log lines go to the logger the app sets.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    static volatile LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
    }

    static void log(String message) {
        LoggerInterface current = logger;
        if (current != null) {
            current.log(message);
        }
    }
}
