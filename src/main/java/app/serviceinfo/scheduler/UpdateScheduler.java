/*
 * Drives periodic fetching on the main looper. The handler reads each message's what as the loop
 * kind (0 for 3 s, 2 for 20 s, anything else for 600 s), posts pollTask and sends the same message
 * again after that delay, so a loop runs until its messages are removed. start sends message 1,
 * which polls at once and then every 600 s, and PollCallback switches loops after each result.
 * stop clears the queue and drops the fetcher, so queued pollTask runs and late callbacks return
 * early. SwitchableScheduler keeps the fetcher in fetcher2 and polls only while enabled.
 */
package app.serviceinfo.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavatro.ingkee.logger.IKLog;

@SuppressWarnings("WeakerAccess")
public interface UpdateScheduler {

    void start(Fetcher fetcher);

    void stop();

    class BaseScheduler implements UpdateScheduler {

        /**
         * Set to true by PollCallback on the first success.
         */
        public volatile boolean paused = false;
        public Fetcher fetcher;
        /**
         * 0 means no poll has run yet; the first pollTask run records the time, and PollCallback
         * measures its two-minute window from it.
         */
        public volatile long startTime = 0;
        public volatile long intervalMs = 0;
        public final Runnable pollTask = () -> {
            // Returns early after stop, when a post or message was already queued.
            if (fetcher == null) {
                return;
            }
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            fetcher.fetch(new PollCallback(this));
        };

        /**
         * Initialised after pollTask, which the handler posts.
         */
        public final Handler handler = createHandler();

        // Static accessors used by PollCallback
        public static long getIntervalMs(BaseScheduler scheduler) {
            return scheduler.intervalMs;
        }

        public static Runnable getPollTask(BaseScheduler scheduler) {
            return scheduler.pollTask;
        }

        public static boolean isPaused(BaseScheduler scheduler) {
            return scheduler.paused;
        }

        public static Handler getHandler(BaseScheduler scheduler) {
            return scheduler.handler;
        }

        public static long getStartTime(BaseScheduler scheduler) {
            return scheduler.startTime;
        }

        public static long setIntervalMs(BaseScheduler scheduler, long intervalMs) {
            scheduler.intervalMs = intervalMs;
            return intervalMs;
        }

        public static boolean setPaused(BaseScheduler scheduler, boolean paused) {
            scheduler.paused = paused;
            return paused;
        }

        public final Handler createHandler() {
            return new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // Maps what to a delay: 0 gives 3000, 2 gives 20000, and 1 or any other value
                    // gives 600000.
                    long delayMs = (msg.what == 0) ? 3000 : ((msg.what == 2) ? 20000 : 600000);
                    if (intervalMs != delayMs) {
                        intervalMs = delayMs;
                        IKLog.i("ServiceInfo", String.format("当前Service更新频率 = %s s", intervalMs / 1000));
                    }
                    // pollTask is posted to run soon, and the same message is queued again so the
                    // loop continues at the same rate.
                    post(pollTask);
                    sendEmptyMessageDelayed(msg.what, delayMs);
                }
            };
        }

        @Override
        public void start(Fetcher fetcher) {
            this.fetcher = fetcher;
            // Clearing first means a repeated start does not leave a second loop running.
            handler.removeCallbacksAndMessages(null);
            // Message 1 is sent without delay, so the first fetch runs as soon as the main looper
            // handles it.
            handler.sendEmptyMessage(1);
        }

        @Override
        public void stop() {
            // Removes both queued pollTask posts and loop messages.
            handler.removeCallbacksAndMessages(null);
            this.fetcher = null;
        }
    }

    class SwitchableScheduler extends BaseScheduler {

        /**
         * false by default, so start only stores the fetcher until setEnabled(true) is called.
         */
        public volatile boolean enabled;
        public volatile Fetcher fetcher2;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (enabled) {
                if (this.fetcher2 != null) {
                    // Goes through the overriding start, which stores fetcher2 again and starts
                    // polling because enabled is now true.
                    start(fetcher2);
                }
            } else {
                if (this.fetcher2 != null) {
                    // Only the polling stops: fetcher2 is kept, so enabling again restarts the
                    // polling with it.
                    super.stop();
                }
            }
        }

        @Override
        public void start(Fetcher fetcher) {
            fetcher2 = fetcher;
            // While disabled, the fetcher is only stored, and polling begins on a later
            // setEnabled(true).
            if (enabled) {
                super.start(this.fetcher2);
            }
        }

        public void stop() {
            // Cleared so that a later setEnabled(true) does not restart polling.
            this.fetcher2 = null;
            super.stop();
        }
    }

}
