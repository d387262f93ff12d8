/*
 * Sends network debug messages to IKLog under one fixed tag, each message passed as the argument
 * of "%s".
 */
package com.wellara.core.network.utils;

import com.quavatro.ingkee.logger.IKLog;

/** The network library's debug log. */
public final class NetworkLogger {
    private static final String TAG = "IKNetwork";

    private NetworkLogger() {
    }

    public static void d(String message) {
        IKLog.d(TAG, "%s", message);
    }
}
