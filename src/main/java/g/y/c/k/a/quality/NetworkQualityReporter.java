/*
 * Buffers network log entries in a process-wide singleton and sends them as one moni_network
 * tracking event. A batch is sent when 30 entries have been collected or when the app goes to the
 * background. The first entry of a batch stamps start_time and reporting stamps end_time. Every
 * change this class makes to the log list runs under the instance's monitor.
 */
package g.y.c.k.a.quality;

import android.text.TextUtils;

import app.json.JsonUtil;
import app.lifecycle.core.state.AppStateListener;
import app.lifecycle.core.state.AppStateMonitor;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.quality.track.NetworkLogModel;
import com.quavatro.ingkee.network.quality.track.TrackMoniNetwork;
import com.quavatro.ingkee.tracker.Trackers;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkQualityReporter {

    public static final NetworkQualityReporter instance = new NetworkQualityReporter();

    public final TrackMoniNetwork moniNetwork = new TrackMoniNetwork();

    public final CopyOnWriteArrayList<NetworkLogModel> logs = new CopyOnWriteArrayList<>();
    public final AtomicBoolean backgroundRegistered = new AtomicBoolean(false);

    public static NetworkQualityReporter getInstance() {
        return instance;
    }

    public synchronized void addLog(NetworkLogModel model) {
        logs.add(model);
        // start_time is stamped when the first entry of a batch arrives. The list is cleared after
        // each report, so the next entry starts a new batch.
        if (logs.size() <= 1) {
            moniNetwork.start_time = String.valueOf(System.currentTimeMillis());
        }
        // At 30 entries the batch is sent and cleared inside this same lock, so no entry can be
        // added between the report and the clear.
        if (logs.size() >= 30) {
            reportLogs();
            clearLogs();
        }
    }

    public CopyOnWriteArrayList<NetworkLogModel> getLogs() {
        return logs;
    }

    public synchronized void reportLogs() {
        CopyOnWriteArrayList<NetworkLogModel> listLogs = getLogs();
        if (listLogs != null) {
            int count = listLogs.size();
            if (count > 0) {
                if (TextUtils.isEmpty(moniNetwork.start_time)) {
                    moniNetwork.start_time = String.valueOf(System.currentTimeMillis());
                }
                moniNetwork.net_infos = JsonUtil.toJson(listLogs);
                moniNetwork.end_time = String.valueOf(System.currentTimeMillis());
                // A missing tracker config is only logged, and the send is still attempted.
                if (Trackers.getInstance().getTrackerConfig() == null) {
                    IKLog.w("NetworkQuality", "Please init Trackers first!!!");
                }
                Trackers.getInstance().sendTrackData(moniNetwork, "moni_network", "quality");
                IKLog.d("NetworkQuality", "report network log, count = " + count);
            }
        }
    }

    public void registerBackgroundListener() {
        // compareAndSet makes sure the listener is added only once, however often this method is
        // called.
        if (backgroundRegistered.compareAndSet(false, true)) {
            AppStateMonitor.getInstance().addListener(new AppStateListener() {
                @Override
                public void onBackground() {
                    // Locks the reporter so the report and the clear run as one step with respect
                    // to addLog.
                    synchronized (NetworkQualityReporter.this) {
                        reportLogs();
                        clearLogs();
                    }
                }

                @Override
                public void onForeground() {
                }
            });
        }
    }

    public synchronized void clearLogs() {
        logs.clear();
    }
}
