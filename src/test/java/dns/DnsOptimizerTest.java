package dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import dns.core.DnsCache;
import dns.core.OptimizedIp;
import dns.core.RttProbe;

import example.Host;
import example.RadarExample;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DnsOptimizerTest {
    private static final String UPLOADS = "http://127.0.0.1:18080/tracker/upload";

    private static ServerSocket probeTarget() throws IOException {
        return new ServerSocket(RttProbe.PORT, 5, InetAddress.getByName("127.0.0.1"));
    }

    @Test
    public void configIsFetchedWhenTheAppComesToTheFrontTheFastestIpServesTheHostAndAFailingCallEvictsIt() throws Exception {
        Map<String, Object> init = Collections.singletonMap("uploadUrl", UPLOADS);
        try (ServerSocket target = probeTarget()) {
            OkHttpClient client = RadarExample.startDns(RuntimeEnvironment.getApplication());
            Host host = Host.start();
            host.callAndWait("inke_data_analytics", "init", init, 1000);
            awaitPick(host);
            assertEquals("127.0.0.1", DnsCache.getInstance().getIpv4Cache().get("h.test").ip);
            // A second init produces a further upload, so the loop below can find a report that
            // carries ping results.
            host.callAndWait("inke_data_analytics", "init", init, 1000);
            String uploads = "";
            // A pass that reports after this init's upload goes with the next round, one retry interval (10 s) later.
            for (long end = System.currentTimeMillis() + 12000; !uploads.contains("\"ping_result\"") && System.currentTimeMillis() < end; ) {
                host.idle(100);
                try (Response rsp = new OkHttpClient().newCall(new Request.Builder().url(UPLOADS).build()).execute()) {
                    uploads = rsp.body().string();
                }
            }
            assertTrue(uploads.contains("{\"host\":\"h.test\",\"ip\":\"127.0.0.2\",\"ping\":\"-1\""));
            try (Response rsp = client.newCall(new Request.Builder().url("http://h.test:18080/echo?x=1").build()).execute()) {
                assertEquals(200, rsp.code());
            }
            try (Response ignored = client.newCall(new Request.Builder().url("http://h.test:18099/").build()).execute()) {
                throw new AssertionError("no server on 18099");
            } catch (java.net.ConnectException expected) {
                assertNull(DnsCache.getInstance().getIpv4Cache().get("h.test"));
            }
            // Advancing the main looper by 30 s lets the next scheduled round run without waiting
            // in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            awaitPick(host);
            assertEquals("127.0.0.1", DnsCache.getInstance().getIpv4Cache().get("h.test").ip);
        }
    }

    /**
     * Polls every 50 ms for up to 5 s and returns quietly on timeout; the caller's assertion then
     * reports the missing pick.
     */
    private static void awaitPick(Host host) {
        for (long end = System.currentTimeMillis() + 5000; DnsCache.getInstance().getIpv4Cache().get("h.test") == null
                && System.currentTimeMillis() < end; ) {
            host.idle(50);
        }
    }

    @Test
    public void thePickedIpIsDroppedOnceItFails() {
        Map<String, OptimizedIp> picks = new ConcurrentHashMap<>();
        picks.put("a.test", new OptimizedIp("127.0.0.1", 5));
        // No listener is open here, so neither candidate answers and the earlier pick is expected
        // to be removed rather than kept.
        new DnsCache().pingAndPick("a.test", Arrays.asList("127.0.0.2", "127.0.0.1"), picks);
        assertFalse(picks.containsKey("a.test"));
    }
}
