package com.obronix.common.verificationlib.base.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obronix.common.verificationlib.core.utils.StatusBarUtils;

/** Lays a dialog's window out as a full-width sheet at the bottom, with status bar icons for a light or dark theme. */
public final class WindowUtils {
    private WindowUtils() {
    }

    public static void setupWindow(Window window, boolean lightMode) {
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        StatusBarUtils.setLightMode(window, lightMode);
    }
}
