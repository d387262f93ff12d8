package com.wellara.luban.radar.config.model;

import androidx.annotation.Keep;

import com.wellara.luban.radar.core.http.HttpPingConfigModel;
import com.wellara.luban.radar.core.icmp.IcmpPingConfigModel;
import com.wellara.luban.radar.core.tcp.TcpPingConfigModel;
import com.wellara.luban.radar.core.traceroute.TraceRouteConfigModel;

/**
 * One radar: whether it runs, its name, the seconds between its rounds and the config of each probe (null: not run).
 */
@Keep
public class RadarConfigModel {
    public boolean enable;
    public String dialRadarName;
    public long interval;
    public HttpPingConfigModel httpPingConfigModel;
    public TcpPingConfigModel tcpPingConfigModel;
    public IcmpPingConfigModel icmpPingConfigModel;
    public TraceRouteConfigModel traceRouteConfigModel;

    @Override
    public String toString() {
        return "RadarConfigModel(enable=" + enable + ", dialRadarName=" + dialRadarName + ", interval=" + interval
                + ", http=" + httpPingConfigModel + ", tcp=" + tcpPingConfigModel + ", icmp=" + icmpPingConfigModel
                + ", traceroute=" + traceRouteConfigModel + ")";
    }
}
