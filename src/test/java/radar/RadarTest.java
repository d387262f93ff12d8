package radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.radar.config.RadarConfigManager;
import app.radar.detect2.RadarDetectManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.ingkee.atom.AtomManager;
import com.wellara.luban.radar.LuBanRadar;
import com.wellara.luban.radar.config.model.RadarConfigModel;
import com.wellara.luban.radar.core.http.HttpPingConfigModel;
import com.wellara.luban.radar.core.tcp.TcpPingConfigModel;
import com.wellara.luban.radar.core.traceroute.TraceRouteConfigModel;

import example.Host;
import example.RadarExample;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radar.config.callback.RadarConfigCallback;
import radar.config.check.RadarConfigChecker;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    private static final String UPLOADS = "http://127.0.0.1:18080/tracker/upload";

    /** The radar records (md_einfo of luban_dial_radar events) the tracker has uploaded, by mode. */
    private static Map<String, JsonObject> reports() throws Exception {
        Map<String, JsonObject> byMode = new HashMap<>();
        try (Response rsp = new OkHttpClient().newCall(new Request.Builder().url(UPLOADS).build()).execute()) {
            for (JsonElement upload : JsonParser.parseString(rsp.body().string()).getAsJsonObject().getAsJsonArray("data")) {
                for (JsonElement event : upload.getAsJsonObject().getAsJsonArray("events")) {
                    if ("luban_dial_radar".equals(event.getAsJsonObject().get("md_eid").getAsString())) {
                        JsonObject info = event.getAsJsonObject().getAsJsonObject("md_einfo");
                        byMode.put(info.get("mode").getAsString(), info);
                    }
                }
            }
        }
        return byMode;
    }

    @Test
    public void radarFetchesItsConfigProbesEveryTargetAndStopsWhenUnauthorized() throws Exception {
        Host host = Host.start();
        Map<String, Object> init = new HashMap<>();
        init.put("uploadUrl", UPLOADS);
        host.callAndWait("inke_data_analytics", "init", init, 1000);
        host.callAndWait("nvwa_serviceinfo", "init", Collections.singletonMap("baseUrl", "http://127.0.0.1:18080"), 1000);
        host.callAndWait("nvwa_serviceinfo", "startRefresh", null, 1000);
        Map<String, String> key = Collections.singletonMap("key", "LUBAN_RADAR_CONFIG_GET");
        for (long end = System.currentTimeMillis() + 5000; "".equals(host.callAndWait("nvwa_serviceinfo", "getUrl", key, 1000).value)
                && System.currentTimeMillis() < end; ) {
            host.idle(100);
        }
        RadarExample.startRadar(host.app());
        RadarConfigManager config = RadarConfigManager.getInstance();
        RadarConfigCallback detect = config.listener;
        List<String> loads = new CopyOnWriteArrayList<>();
        config.setListener((changed, newest, models) -> {
            loads.add(changed + "/" + newest);
            detect.onConfigLoaded(changed, newest, models);
        });

        Map<String, JsonObject> reports = reports();
        for (long end = System.currentTimeMillis() + 40_000; reports.size() < 4 && System.currentTimeMillis() < end; ) {
            host.idle(500);
            reports = reports();
        }
        assertEquals(reports.keySet().toString(), 4, reports.size());
        for (JsonObject report : reports.values()) {
            assertEquals(report.toString(), 0, report.get("resp_code").getAsInt());
            assertEquals("stand-in", report.get("dial_radar_name").getAsString());
        }
        assertTrue(reports.get("tracert").get("radar_data").getAsString().contains("127.0.0.1"));
        assertNotNull(config.getEtag());

        AtomManager.getInstance().edit().setUidAndSid("7001", "s").apply();
        for (long end = System.currentTimeMillis() + 5000; !loads.contains("false/true") && System.currentTimeMillis() < end; ) {
            host.idle(100);
        }
        assertEquals("[true/true, false/true]", loads.toString());

        LuBanRadar.getInstance().updateAuthStatus(false);
        assertFalse(config.refreshEnabled);
        assertFalse(RadarDetectManager.getInstance().enabled);
        host.idle(3000);
        assertTrue(RadarDetectManager.getInstance().detectExecutors.isEmpty());
    }

    @Test
    public void sanitizeClampsEachValueToItsBounds() {
        RadarConfigModel model = new RadarConfigModel();
        model.interval = 10;
        model.httpPingConfigModel = new HttpPingConfigModel(true, 50, 1, 1 << 20, Collections.singletonList("h"));
        model.tcpPingConfigModel = new TcpPingConfigModel(true, 0, 0, 1 << 20, 9, Collections.singletonList("h:1"));
        model.traceRouteConfigModel = new TraceRouteConfigModel(true, 9, 2, 9, 9999, 3, Collections.singletonList("h"));

        RadarConfigModel sane = new RadarConfigChecker().sanitize(model);
        assertEquals(300, sane.interval);
        assertEquals(20, sane.httpPingConfigModel.getTotal());
        assertEquals(2, sane.httpPingConfigModel.getInterval());
        assertEquals(100 * 1024, sane.httpPingConfigModel.getBody_size());
        assertEquals(1, sane.tcpPingConfigModel.getTotal());
        assertEquals(20 * 1024, sane.tcpPingConfigModel.getPacket_size());
        assertEquals(9, sane.tcpPingConfigModel.getSession());
        assertEquals(5, sane.traceRouteConfigModel.getTotal());
        assertEquals(5, sane.traceRouteConfigModel.getPacket_cnt_per());
        assertEquals(1024, sane.traceRouteConfigModel.getPacket_size());
        assertEquals(20, sane.traceRouteConfigModel.getHops());
        assertEquals(null, sane.icmpPingConfigModel);
    }
}
