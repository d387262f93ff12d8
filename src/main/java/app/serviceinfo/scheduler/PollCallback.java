/*
 * Reschedules the owning scheduler's handler after each fetch result. A failure within two minutes
 * of the first poll retries every 3 s with message 0, and a later failure retries every 20 s with
 * message 2. A success sets paused and switches to the 600 s loop with message 1. Every branch
 * first clears all pending handler messages so that only one loop stays queued, then sets
 * intervalMs and logs only when the value changes.
 */
package app.serviceinfo.scheduler;

import android.text.format.DateUtils;

import com.quavatro.ingkee.logger.IKLog;

public class PollCallback implements Fetcher.FetchCallback {

    public final UpdateScheduler.BaseScheduler scheduler;

    public PollCallback(UpdateScheduler.BaseScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onFailure(String message) {
        // paused is set only by onSuccess. After the first success, later results are ignored and
        // the 600 s loop continues from handleMessage. A result that arrives after stop() has
        // cleared the fetcher queues no loop either.
        if (UpdateScheduler.BaseScheduler.isPaused(scheduler) || scheduler.fetcher == null) {
            return;
        }
        // startTime is set by the first pollTask run, and the window is 120000 ms: a failure 90 s
        // later takes the 3 s branch, while one 130 s later takes the 20 s branch.
        if (System.currentTimeMillis() - UpdateScheduler.BaseScheduler.getStartTime(scheduler) > DateUtils.MINUTE_IN_MILLIS * 2) {
            // Clearing removes the message that handleMessage re-sent for the previous loop;
            // without this, the old and the new loop would both keep polling.
            UpdateScheduler.BaseScheduler.getHandler(scheduler).removeCallbacksAndMessages(null);
            // Message 2 makes handleMessage poll every 20000 ms from here on.
            UpdateScheduler.BaseScheduler.getHandler(scheduler).sendEmptyMessageDelayed(2, 20000);
            if (UpdateScheduler.BaseScheduler.getIntervalMs(scheduler) != 20000) {
                UpdateScheduler.BaseScheduler.setIntervalMs(scheduler, 20000);
                IKLog.i("ServiceInfo", String.format("当前Service更新频率 = %s s", 20000 / 1000));
            }
        } else {
            UpdateScheduler.BaseScheduler.getHandler(scheduler).removeCallbacksAndMessages(null);
            // Message 0 makes handleMessage poll every 3000 ms.
            UpdateScheduler.BaseScheduler.getHandler(scheduler).sendEmptyMessageDelayed(0, 3000);
            if (UpdateScheduler.BaseScheduler.getIntervalMs(scheduler) != 3000) {
                UpdateScheduler.BaseScheduler.setIntervalMs(scheduler, 3000);
                IKLog.i("ServiceInfo", String.format("当前Service更新频率 = %s s", 3000 / 1000));
            }
        }
    }

    @Override
    public void onSuccess() {
        if (UpdateScheduler.BaseScheduler.isPaused(scheduler) || scheduler.fetcher == null) {
            return;
        }
        // Setting paused makes this and every later callback on the scheduler return at once.
        UpdateScheduler.BaseScheduler.setPaused(scheduler, true);
        UpdateScheduler.BaseScheduler.getHandler(scheduler).removeCallbacksAndMessages(null);
        // Message 1 falls into handleMessage's default case, so polling continues every 600000 ms.
        UpdateScheduler.BaseScheduler.getHandler(scheduler).sendEmptyMessageDelayed(1, 600000);
        if (UpdateScheduler.BaseScheduler.getIntervalMs(scheduler) != 600000) {
            UpdateScheduler.BaseScheduler.setIntervalMs(scheduler, 600000);
            IKLog.i("ServiceInfo", String.format("当前Service更新频率 = %s s", 600000 / 1000));
        }
    }
}
