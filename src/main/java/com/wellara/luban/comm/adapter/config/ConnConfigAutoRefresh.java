/*
 * Refreshes the connection configuration once whenever Android reports a connectivity change.
 * register installs a single receiver for the connectivity broadcast, guarded by a static flag.
 * The receiver asks the shared ConfigRefresher for new config only when the network is available
 * and the refresher is not stopped.
 */
package com.wellara.luban.comm.adapter.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.Keep;

import com.quavatro.ingkee.logger.IKLog;

import app.config.refresh.ConfigRefresher;
import app.config.refresh.RefreshCallback;
import lib.comm.sdk.core.conn.net.status.NetworkStatus;

/**
 * 网络切换时，自动刷新
 */
public class ConnConfigAutoRefresh {

    /**
     * 防止注册多次
     */
    public static boolean registered;

    /**
     * 注册广播
     *
     * @param context 上下文
     */
    public static void register(Context context) {
        // Later calls are ignored, so only the first context passed in holds the receiver.
        if (registered) return;
        registered = true;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(new NetworkChangeReceiver(), filter);
    }

    /**
     * 网络切换监听
     */
    @Keep
    public static class NetworkChangeReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || !action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) return;
            boolean available = NetworkStatus.isAvailable(true);
            boolean stopped = ConfigRefresher.getInstance().isStopped();
            if (available && !stopped) {
                IKLog.i("ConnConfigAutoRefresh", "network change, refresh conn config once");
                // No callback is given, so nothing in this class learns the result of the request.
                ConfigRefresher.getInstance().requestConfig((RefreshCallback) null);
            }
        }
    }

}
