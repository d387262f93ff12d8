/*
 * App settings for LuBanComm.init; both methods have defaults, so an app overrides only what
 * differs.
 */
package com.wellara.luban.comm.api;

import android.app.NotificationManager;

import app.net.push.ConfigDefaults;

/**
 * What the app gives LuBanComm.init.
 */
public interface LuBanCommConfig {
    default boolean isOpenInkePush() {
        return ConfigDefaults.isOpenInkePushDefault(this);
    }

    /**
     * Does nothing unless overridden.
     */
    default void createNotificationChannel(NotificationManager notificationManager) {
    }
}
