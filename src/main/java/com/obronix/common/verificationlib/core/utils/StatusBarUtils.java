package com.obronix.common.verificationlib.core.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;

/** Dark status bar icons on a light theme, light icons on a dark one (API 23+). */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    public static void setLightMode(Window window, boolean lightMode) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
