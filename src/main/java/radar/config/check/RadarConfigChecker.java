/*
 * Produces a corrected copy of a radar config. It clamps the top-level interval and the numeric
 * fields of each probe sub-config into fixed ranges, and logs every value it changes. sanitize
 * builds the new model and hands each sub-config to its check method. Each check method reads the
 * fields, passes them through clampValue, and constructs a fresh sub-config. clampValue calls
 * logCorrection whenever it replaces a value. Hosts and the open flag are copied through
 * unchanged.
 */
package radar.config.check;

import com.wellara.luban.radar.config.model.RadarConfigModel;
import com.wellara.luban.radar.core.http.HttpPingConfigModel;
import com.wellara.luban.radar.core.icmp.IcmpPingConfigModel;
import com.wellara.luban.radar.core.tcp.TcpPingConfigModel;
import com.wellara.luban.radar.core.traceroute.TraceRouteConfigModel;
import com.quavatro.ingkee.logger.IKLog;

import java.util.List;

/**
 * 校验部分字段的阈值，超出范围时修正为边界值并打印日志
 */
public class RadarConfigChecker {

    /**
     * The input model is left as is, and a new model is returned. Interval only has a lower bound
     * of 300, so 120 becomes 300 while 900 is kept. Null sub-configs stay null.
     */
    public RadarConfigModel sanitize(RadarConfigModel configModel) {
        final String radarName = configModel.dialRadarName;
        long interval = configModel.interval;
        if (interval < 5 * 60L) {
            logCorrection(radarName, "interval", interval, 5 * 60L);
            interval = 5 * 60L;
        }

        RadarConfigModel result = new RadarConfigModel();
        result.enable = configModel.enable;
        result.dialRadarName = radarName;
        result.interval = interval;
        result.httpPingConfigModel = checkHttpPingConfig(radarName, configModel.httpPingConfigModel);
        result.icmpPingConfigModel = checkIcmpConfig(radarName, configModel.icmpPingConfigModel);
        result.tcpPingConfigModel = checkTcpPingConfig(radarName, configModel.tcpPingConfigModel);
        result.traceRouteConfigModel = checkTraceRouteConfig(radarName, configModel.traceRouteConfigModel);
        return result;
    }

    public final IcmpPingConfigModel checkIcmpConfig(String radar, IcmpPingConfigModel model) {
        if (model == null) {
            return null;
        }
        String type = "IcmpPingConfig";
        // The prefix is the radar name joined by a dash to the probe type. It tags each correction
        // log line.
        String prefix = String.format("%s-%s", radar, type);
        long total = model.getTotal();
        long interval = model.getInterval();
        long packetCount = model.getPacket_cnt_per();
        long packetSize = model.getPacket_size();
        List<String> hosts = model.getHosts();

        total = clampValue(prefix, "total", total, 1L, 20L);
        // A null max leaves interval without an upper bound.
        interval = clampValue(prefix, "interval", interval, 2L, null);
        packetCount = clampValue(prefix, "packetCnrPer", packetCount, 1L, 50L);
        packetSize = clampValue(prefix, "packetSize", packetSize, 0L, 1024L);
        return new IcmpPingConfigModel(model.getOpen(), total, interval, packetCount, packetSize, hosts);
    }

    public final TraceRouteConfigModel checkTraceRouteConfig(String radar, TraceRouteConfigModel model) {
        if (model == null) {
            return null;
        }
        String type = "TraceRouteConfig";
        String prefix = String.format("%s-%s", radar, type);
        long total = model.getTotal();
        long interval = model.getInterval();
        long packetCount = model.getPacket_cnt_per();
        long packetSize = model.getPacket_size();
        long hops = model.getHops();
        List<String> hosts = model.getHosts();

        total = clampValue(prefix, "total", total, 1L, 5L);
        interval = clampValue(prefix, "interval", interval, 2L, null);
        packetCount = clampValue(prefix, "packetCnrPer", packetCount, 1L, 5L);
        packetSize = clampValue(prefix, "packetSize", packetSize, 0L, 1024L);
        // Hop counts below 20 are raised, so 10 becomes 20, and counts above 255 drop to 255.
        hops = clampValue(prefix, "hops", hops, 20L, 255L);
        return new TraceRouteConfigModel(model.getOpen(), total, interval, packetCount, packetSize, hops, hosts);
    }

    public final HttpPingConfigModel checkHttpPingConfig(String radar, HttpPingConfigModel model) {
        if (model == null) {
            return null;
        }
        String type = "HttpPingConfig";
        String prefix = String.format("%s-%s", radar, type);
        long total = model.getTotal();
        long interval = model.getInterval();
        long bodySize = model.getBody_size();
        List<String> hosts = model.getHosts();

        total = clampValue(prefix, "total", total, 1L, 20L);
        interval = clampValue(prefix, "interval", interval, 2L, null);
        // The upper limit is 100 * 1024 = 102400.
        bodySize = clampValue(prefix, "bodySize", bodySize, 0L, 100L * 1024L);
        return new HttpPingConfigModel(model.getOpen(), total, interval, bodySize, hosts);
    }

    public final TcpPingConfigModel checkTcpPingConfig(String radar, com.wellara.luban.radar.core.tcp.TcpPingConfigModel model) {
        if (model == null) {
            return null;
        }
        String type = "TcpPingConfig";
        String prefix = String.format("%s-%s", radar, type);
        long total = model.getTotal();
        long interval = model.getInterval();
        long packetSize = model.getPacket_size();
        // session is passed through without any range check.
        long session = model.getSession();
        List<String> hosts = model.getHosts();

        total = clampValue(prefix, "total", total, 1L, 20L);
        // TCP allows an interval down to 1, while the other probe types require at least 2.
        interval = clampValue(prefix, "interval", interval, 1L, null);
        packetSize = clampValue(prefix, "packetSize", packetSize, 0L, 20 * 1024L);
        return new TcpPingConfigModel(model.getOpen(), total, interval, packetSize, session, hosts);
    }

    /**
     * Returns the value unchanged when both bounds are null or the value lies within them.
     * Otherwise it returns the violated bound and logs the change. min is tested first. For
     * example, total 30 with bounds 1 and 20 passes the min test, exceeds 20, and returns 20.
     */
    public final long clampValue(String radar, String fieldName, long sourceValue, Long min, Long max) {

        if (min == null && max == null) {
            return sourceValue;
        }
        if (min != null && sourceValue < min) {
            logCorrection(radar, fieldName, sourceValue, min);
            return min;
        }

        if (max != null && sourceValue > max) {
            logCorrection(radar, fieldName, sourceValue, max);
            return max;
        }
        return sourceValue;
    }


    public final void logCorrection(String prefix, String fieldName, Object sourceValue, Object targetValue) {
        String template = "%s内容修正: 字段名称=%s, 当前值=%s, 修正值=%s";
        // The tag is a fixed string. The caller's prefix appears only inside the message, and
        // values are printed through toString.
        IKLog.i("RadarConfigThresholdChecker", String.format(template, prefix, fieldName, sourceValue.toString(), targetValue.toString()), new Object[0]);
    }


}
