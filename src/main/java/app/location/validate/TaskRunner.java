package app.location.validate;

import android.os.Handler;
import android.os.Looper;

import app.base.thread.looper.LooperHolder;

/**
 * Where location work runs: callbacks to callers on the main thread, slow work (geocoding) on the
 * shared worker thread.
 */
public final class TaskRunner {
    private TaskRunner() {
    }

    public static void runCallback(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runAsync(Runnable runnable) {
        new Handler(LooperHolder.workerThread.get().getLooper()).post(runnable);
    }
}
