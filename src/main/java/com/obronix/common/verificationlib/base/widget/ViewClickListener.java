package com.obronix.common.verificationlib.base.widget;

import android.os.SystemClock;
import android.view.View;

/** A click listener that takes one click per half second, so a double tap does not submit twice. */
public abstract class ViewClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;

    private long lastClick = -MIN_INTERVAL_MS;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL_MS) {
            return;
        }
        lastClick = now;
        onViewClick(view);
    }

    public abstract void onViewClick(View view);
}
