/*
 * Runs the radar end to end and unit-tests two helpers. The end-to-end test points analytics and
 * service info at the local server, resolves the radar config URL and wraps the config listener to
 * log each load. It then starts the push channel and sets a uid, so the radar fetches its config
 * and probes. It waits for one report per mode in the upload log, changes the uid to see a second
 * load, and stops everything to check that probing halts. The small tests check query encoding and
 * the clamping done by RadarConfigChecker.
 */
package radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.radar.config.RadarConfigManager;
import app.radar.detect2.RadarDetectManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.ingkee.atom.AtomManager;
import com.wellara.luban.radar.config.model.RadarConfigModel;
import com.wellara.luban.radar.core.http.HttpPingConfigModel;
import com.wellara.luban.radar.core.tcp.TcpPingConfigModel;
import com.wellara.luban.radar.core.traceroute.TraceRouteConfigModel;

import example.Host;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radar.config.callback.RadarConfigCallback;
import radar.config.check.RadarConfigChecker;
import radar.net.util.RadarUrlHelper;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    private static final String UPLOADS = "http://127.0.0.1:18080/tracker/upload";

    /** Every upload the tracker stand-in holds. */
    private static JsonArray uploads() throws Exception {
        try (Response rsp = new OkHttpClient().newCall(new Request.Builder().url(UPLOADS).build()).execute()) {
            return JsonParser.parseString(rsp.body().string()).getAsJsonObject().getAsJsonArray("data");
        }
    }

    /** The radar records (md_einfo of luban_dial_radar events) uploaded after the first skip uploads, by mode. */
    private static Map<String, JsonObject> reports(int skip) throws Exception {
        Map<String, JsonObject> byMode = new HashMap<>();
        JsonArray uploads = uploads();
        for (int i = skip; i < uploads.size(); i++) {
            for (JsonElement event : uploads.get(i).getAsJsonObject().getAsJsonArray("events")) {
                // Only luban_dial_radar events hold radar records; a later record of the same mode
                // replaces an earlier one in the map.
                if ("luban_dial_radar".equals(event.getAsJsonObject().get("md_eid").getAsString())) {
                    JsonObject info = event.getAsJsonObject().getAsJsonObject("md_einfo");
                    byMode.put(info.get("mode").getAsString(), info);
                }
            }
        }
        return byMode;
    }

    /**
     * The radar as the JVM keeps it from earlier tests (luban_comm's first attach started it): no round waits for its
     * interval and no ETag is kept, so the next config fetch answers 200 and starts a round at once.
     */
    @Before
    public void restartRadar() {
        RadarDetectManager detect = RadarDetectManager.getInstance();
        if (detect.scheduledTask != null) {
            // Cancels without interrupting a running round, and clears the handle so a new one can
            // be scheduled.
            detect.scheduledTask.cancel(false);
            detect.scheduledTask = null;
        }
        if (RadarConfigManager.getInstance().prefs != null) {
            RadarConfigManager.getInstance().prefs.edit().remove("LUBAN_RADAR_CONFIG_SP_ETAG").commit();
        }
    }

    @Test
    public void radarFetchesItsConfigProbesEveryTargetAndStopsWhenUnauthorized() throws Exception {
        Host host = Host.start();
        // Counting uploads first lets reports skip everything that earlier tests sent.
        int before = uploads().size();
        Map<String, Object> init = new HashMap<>();
        init.put("uploadUrl", UPLOADS);
        host.callAndWait("inke_data_analytics", "init", init, 1000);
        host.callAndWait("nvwa_serviceinfo", "init", Collections.singletonMap("baseUrl", "http://127.0.0.1:18080"), 1000);
        host.callAndWait("nvwa_serviceinfo", "startRefresh", null, 1000);
        Map<String, String> key = Collections.singletonMap("key", "LUBAN_RADAR_CONFIG_GET");
        // getUrl answers an empty string until the service document is fetched; this polls every
        // 100 ms for up to 5 s.
        for (long end = System.currentTimeMillis() + 5000; "".equals(host.callAndWait("nvwa_serviceinfo", "getUrl", key, 1000).value)
                && System.currentTimeMillis() < end; ) {
            host.idle(100);
        }
        RadarConfigManager config = RadarConfigManager.getInstance();
        // The original listener is kept so the wrapper can log changed/newest and still forward
        // each load.
        RadarConfigCallback detect = config.listener;
        List<String> loads = new CopyOnWriteArrayList<>();
        config.setListener((changed, newest, models) -> {
            loads.add(changed + "/" + newest);
            detect.onConfigLoaded(changed, newest, models);
        });
        host.callAndWait("luban_comm", "config", null, 1000);
        // Starting the push channel can take a while, hence the 10 s limit.
        host.callAndWait("luban_comm", "start", Collections.singletonMap("uid", "7001"), 10000);
        // The user's uid, as a login sets it: the radar fetches its config.
        AtomManager.getInstance().edit().setUidAndSid("7001", "s").apply();

        Map<String, JsonObject> reports = reports(before);
        // Polls every 500 ms, for up to 40 s, until all four modes have reported.
        for (long end = System.currentTimeMillis() + 40_000; reports.size() < 4 && System.currentTimeMillis() < end; ) {
            host.idle(500);
            reports = reports(before);
        }
        // The key set is the failure message, showing which modes did report.
        assertEquals(reports.keySet().toString(), 4, reports.size());
        for (JsonObject report : reports.values()) {
            assertEquals(report.toString(), 0, report.get("resp_code").getAsInt());
            assertEquals("stand-in", report.get("dial_radar_name").getAsString());
        }
        // The traceroute path to the local server must pass through 127.0.0.1.
        assertTrue(reports.get("tracert").get("radar_data").getAsString().contains("127.0.0.1"));
        // A successful fetch leaves an ETag behind.
        assertNotNull(config.getEtag());

        AtomManager.getInstance().edit().setUidAndSid("7002", "s").apply();
        // A new uid triggers another fetch, which is expected to report false/true after the first
        // load's true/true.
        for (long end = System.currentTimeMillis() + 5000; !loads.contains("false/true") && System.currentTimeMillis() < end; ) {
            host.idle(100);
        }
        // Exactly two loads, in that order.
        assertEquals("[true/true, false/true]", loads.toString());

        host.callAndWait("luban_comm", "stop", Collections.singletonMap("unbindpush", false), 2000);
        assertFalse(config.refreshEnabled);
        assertFalse(RadarDetectManager.getInstance().enabled);
        // Gives running probes 3 s to wind down before the executor list is expected to be empty.
        host.idle(3000);
        assertTrue(RadarDetectManager.getInstance().detectExecutors.isEmpty());
    }

    @Test
    public void queryValuesReachTheServerAsTheyWere() {
        String url = RadarUrlHelper.appendQuery("http://127.0.0.1:18080/c", Collections.singletonMap("m", "a b&c%é+"));
        // The space, ampersand, percent sign, accented letter and plus sign must be encoded so
        // that parsing gives the value back unchanged.
        assertEquals("a b&c%é+", HttpUrl.parse(url).queryParameter("m"));
    }

    @Test
    public void sanitizeClampsEachValueToItsBounds() {
        RadarConfigModel model = new RadarConfigModel();
        // An interval of 10 is expected to be raised to 300.
        model.interval = 10;
        model.httpPingConfigModel = new HttpPingConfigModel(true, 50, 1, 1 << 20, Collections.singletonList("h"));
        model.tcpPingConfigModel = new TcpPingConfigModel(true, 0, 0, 1 << 20, 9, Collections.singletonList("h:1"));
        model.traceRouteConfigModel = new TraceRouteConfigModel(true, 9, 2, 9, 9999, 3, Collections.singletonList("h"));

        // Expected clamps: HTTP total 50 down to 20, interval 1 up to 2, and body 1 MiB down to
        // 100 KiB. TCP total goes from 0 up to 1 and packet size from 1 MiB down to 20 KiB, while
        // session 9 is kept. Traceroute ends with total 5, packets per hop 5, packet size 1024 and
        // hops 20.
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
        // A model left unset stays null; sanitize does not create one.
        assertEquals(null, sane.icmpPingConfigModel);
    }
}
