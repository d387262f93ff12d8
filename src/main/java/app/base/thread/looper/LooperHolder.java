package app.base.thread.looper;

import android.os.HandlerThread;

import com.obronix.common.baselibcomponent.util.Singleton;

/**
 * One shared background thread with a Looper, started on its first use.
 */
public final class LooperHolder {
    public static final Singleton<HandlerThread> workerThread = new Singleton<HandlerThread>() {
        @Override
        public HandlerThread create() {
            HandlerThread thread = new HandlerThread("looper-holder-worker");
            thread.start();
            return thread;
        }
    };

    private LooperHolder() {
    }
}
