/*
 * Sets up network quality evaluation alongside the DNS SDK and reports each probing round. Every
 * ping result is fed to the evaluator, combined with its current scores into one record and
 * buffered; when the round ends the buffer is sent as one ping_result event and emptied.
 */
package dns.quality;

import android.app.Application;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.ingkee.ikdnsoptimize.adapter.track.TrackPingResult;
import com.quavatro.ingkee.tracker.Trackers;

import netquality.model.NetQualityScore;
import netquality.model.RttReport;

import dns.core.ConfigProvider;
import dns.core.DnsCache;
import dns.core.PingListener;
import dns.optimizer.DnsSdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

/**
 * 上报Ping结果
 */
public class QualityTracker {
    public static OkHttpClient init2(Application application, OkHttpClient.Builder aBuilder, ConfigProvider configProvider) {
        IkNetQualityEvaluator.getInstance().init(application);
        OkHttpClient api = DnsSdk.init(application, aBuilder, configProvider);

        // DnsCache holds a single listener, so this replaces any set before.
        DnsCache.getInstance().setPingListener(new PingListener() {
            // A copy-on-write list lets results be added while onPingFinished copies them.
            public List<TrackPingResult.Info> infos = new CopyOnWriteArrayList<>();

            @Override
            public void onPingResult(String hostName, String serverIp, int ping) {
                TrackPingResult.Info info = new TrackPingResult.Info(hostName, serverIp, String.valueOf(ping));
                // A failed probe reported as -1 is fed to the evaluator as 10000.0, so it counts
                // as a very slow sample rather than a very fast one.
                if (ping == -1) {
                    IkNetQualityEvaluator.getInstance().updateRttReport(new RttReport(10000.0));
                } else
                    IkNetQualityEvaluator.getInstance().updateRttReport(new RttReport(ping));

                NetQualityScore score = IkNetQualityEvaluator.getInstance().getNetQuality();
                info.netStatus = score.netStatus();
                info.delayScore = String.valueOf(score.delayScore);
                info.stabilityScore = String.valueOf(score.stabilityScore);
                info.waitScore = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
                infos.add(info);
            }

            @Override
            public void onPingFinished() {
                TrackPingResult result = new TrackPingResult();
                result.infos.addAll(infos);
                Trackers.getInstance().sendTrackData(result, "ping_result", "quality", false);
                // Cleared after sending so the next round starts empty.
                infos.clear();
            }
        });

        return api;
    }

    public static void setEnabled(boolean enabled) {
        DnsSdk.setEnabled(enabled);
    }
}
