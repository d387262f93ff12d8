/*
 * Runs radar detections in repeated rounds on a scheduled executor. init stores the scheduler
 * once, applies any refreshed config and listens for config changes. Each scheduled task waits for
 * the main looper to go idle on API 23 and up, then runs every enabled model of the array one
 * after another through chained callbacks. The index passed to scheduleDetect only counts rounds:
 * once it reaches the array length, the chain restarts from the latest applied models, so new
 * config takes effect at that boundary. setEnabled(false) cancels running executors and makes
 * later models skip.
 */
package app.radar.detect2;

import android.os.Build;
import android.os.Looper;

import app.radar.config.RadarConfigManager;

import com.wellara.luban.radar.config.model.RadarConfigModel;
import com.wellara.luban.radar.excutor.RadarDetectExecutor;
import com.quavatro.ingkee.logger.IKLog;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class RadarDetectManager {

    public final static RadarDetectManager instance = new RadarDetectManager();

    /**
     * Set once by init; scheduleDetect does nothing while it is null.
     */
    public ScheduledExecutorService scheduler;

    public volatile ScheduledFuture<?> scheduledTask;

    /**
     * The latest applied config, which the chain reads when it restarts; activeModels holds the
     * array the running chain was scheduled with.
     */
    public volatile RadarConfigModel[] models;

    public volatile RadarConfigModel[] activeModels;

    public volatile boolean enabled = true;

    /**
     * Holds the executors still running, so setEnabled(false) can cancel them; each executor
     * removes itself when it completes.
     */
    public final CopyOnWriteArraySet<RadarDetectExecutor> detectExecutors = new CopyOnWriteArraySet<>();

    public static RadarDetectManager getInstance() {
        return instance;
    }


    /**
     * Re-enabling restarts nothing directly; later rounds run again because detectModel checks the
     * flag each time.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            for (RadarDetectExecutor detectExecutor : detectExecutors) {
                if (detectExecutor == null) continue;
                detectExecutor.cancel();
            }
        }
    }

    public final void startDetect(RadarConfigModel[] models) {
        scheduleDetect(models, 0);
    }

    public final void scheduleDetect(RadarConfigModel[] models, int i) {
        // An empty array or an index past the end ends the chain without scheduling.
        if (models == null || models.length <= 0) return;
        if (models.length <= i) return;

        ScheduledExecutorService scheduler = this.scheduler;
        if (scheduler == null) return;

        // Read before activeModels is replaced, so it reflects the previous chain; on the very
        // first call scheduledTask is null and the delay is 0.
        boolean isLoop = isDetecting();

        activeModels = models;

        // With no enabled model the chain stops, and since activeModels now has none, isDetecting
        // turns false and the next applyConfig starts at once.
        if (!hasEnabledModel(models)) {
            IKLog.i("RadarDetectManager", "detect task close, because config enable == false or config == null");
            return;
        }

        long delayTime = computeInterval(models);

        // The first round starts at once; following rounds wait for the average interval
        scheduledTask = scheduler.schedule(() -> {
            runWhenIdle(models, () -> {
                // E.g. with 3 models, rounds run with indexes 0, 1 and 2, each detecting all of
                // them, and then startDetect reads the models field afresh.
                if (models.length > i + 1) {
                    scheduleDetect(models, i + 1);
                } else {
                    startDetect(RadarDetectManager.this.models);
                }
                return null;
            });
        }, isLoop ? delayTime : 0, TimeUnit.SECONDS);
    }

    public final boolean hasEnabledModel(RadarConfigModel[] models) {
        if (models == null) return false;
        for (RadarConfigModel model : models) {
            if (model != null && model.enable) return true;
        }
        return false;
    }

    public void init(ScheduledExecutorService scheduler) {
        // A second call is ignored, so neither the scheduler nor the listener is replaced.
        if (this.scheduler != null) return;

        this.scheduler = scheduler;

        if (RadarConfigManager.getInstance().isRefreshed()) {
            RadarConfigModel[] models = RadarConfigManager.getInstance().getModels();
            if (models != null) {
                applyConfig(models);
            }
        }

        // While idle any pushed config is applied; while detecting only a changed one is, and it
        // is picked up when the chain restarts.
        RadarConfigManager.getInstance().setListener((isChanged, isChangedDegrade, models) -> {
            if (!isDetecting()) {
                applyConfig(models);
            } else if (isChanged) {
                applyConfig(models);
            }
        });
    }

    // On API 23+ the detection waits until the main looper is idle
    public final void runWhenIdle(RadarConfigModel[] models, final Function0<Unit> callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                detectAll(models, callback);
                // Returning false removes the idle handler, so it runs once.
                return false;
            });
        } else {
            detectAll(models, callback);
        }
    }

    public final boolean isDetecting() {
        if (scheduledTask == null) return false;
        return hasEnabledModel(activeModels);
    }

    /**
     * While a chain is active this only stores the models, and the restart in scheduleDetect picks
     * them up.
     */
    public final synchronized void applyConfig(RadarConfigModel[] models) {
        this.models = models;
        if (!isDetecting()) {
            IKLog.i("RadarDetectManager", "apply radar detect task now: " + Arrays.toString(models));
            startDetect(models);
        } else {
            IKLog.i("RadarDetectManager", "apply radar detect task on next last config interval: " + Arrays.toString(models));
        }
    }

    /**
     * Averages the intervals of the enabled models in seconds, e.g. 60 and 120 give 90; with none
     * enabled it falls back to 600.
     */
    public final long computeInterval(RadarConfigModel[] models) {
        long count = 0;
        long sum = 0;

        for (RadarConfigModel model : models) {
            if (model != null && model.enable) {
                count++;
                sum += model.interval;
            }
        }
        if (count <= 0) return 10 * 60;
        return sum / count;
    }

    public final void detectAll(RadarConfigModel[] models, final Function0<Unit> callback) {
        detectFrom(models, 0, callback);
    }

    /**
     * The next model starts only when the current model's callback fires, so models never run in
     * parallel.
     */
    public final void detectFrom(RadarConfigModel[] models, final int i, final Function0<Unit> callback) {
        if (i >= models.length) {
            callback.invoke();
            return;
        }
        detectModel(models[i], () -> {
            detectFrom(models, i + 1, callback);
            return null;
        });
    }

    public final void detectModel(RadarConfigModel model, final Function0<Unit> callback) {
        if (model != null && model.enable) {
            // When detection is switched off the model is skipped, but the callback still runs so
            // the chain moves on.
            if (!enabled) {
                IKLog.i("RadarDetectManager", "detect task close, because auth enable == false");
                callback.invoke();
                return;
            }

            final RadarDetectExecutor executor = new RadarDetectExecutor();
            detectExecutors.add(executor);

            executor.execute(model, () -> {
                // Removed before the chain moves on, so the set holds only executors still in
                // progress.
                detectExecutors.remove(executor);
                callback.invoke();
                return null;
            });
        } else {
            callback.invoke();
        }
    }
}
