/*
 * Built-in radar config that RadarConfigManager.init places second in the production-host model
 * array, after the domestic preset. It mirrors the domestic preset argument for argument; only the
 * radar name, the HTTP ping URL and the probe address differ. The constructor enables the model
 * and fills all four probe models from final factory methods, each targeting a single endpoint in
 * an immutable one-element list.
 */
package app.radar.config.preset;

import com.wellara.luban.radar.core.http.HttpPingConfigModel;
import com.wellara.luban.radar.core.icmp.IcmpPingConfigModel;
import com.wellara.luban.radar.core.tcp.TcpPingConfigModel;
import com.wellara.luban.radar.core.traceroute.TraceRouteConfigModel;

import java.util.Collections;

public class OverseasPresetConfig extends PresetConfigBase {

    /**
     * Calling the final factory methods here keeps subclass overrides from changing what the
     * constructor builds.
     */
    public OverseasPresetConfig() {
        this.enable = true;
        this.dialRadarName = "端上默认国外拨测";
        this.interval = 600;

        this.httpPingConfigModel = createHttpConfig();
        this.tcpPingConfigModel = createTcpConfig();
        this.icmpPingConfigModel = createIcmpConfig();
        this.traceRouteConfigModel = createTraceRouteConfig();
    }

    public final HttpPingConfigModel createHttpConfig() {
        return new HttpPingConfigModel(
                true,
                3,
                2,
                64,
                Collections.singletonList("https://radar-sg.example/ping")
        );
    }

    public final IcmpPingConfigModel createIcmpConfig() {
        return new IcmpPingConfigModel(
                true,
                3,
                2,
                10,
                64,
                Collections.singletonList("203.0.113.20")
        );
    }

    /**
     * Address and port travel together in one string here, unlike the bare address used by the
     * ICMP and traceroute probes.
     */
    public final TcpPingConfigModel createTcpConfig() {
        return new TcpPingConfigModel(
                true,
                3,
                2,
                64,
                7777,
                Collections.singletonList("203.0.113.20:1301")
        );
    }

    /**
     * Same numeric arguments as the domestic and QA traceroute presets.
     */
    public final TraceRouteConfigModel createTraceRouteConfig() {
        return new TraceRouteConfigModel(
                true,
                1,
                2,
                3,
                64,
                30,
                Collections.singletonList("203.0.113.20")
        );
    }
}
