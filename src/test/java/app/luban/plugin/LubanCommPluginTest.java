/*
 * Exercises the comm SDK's method channel through Host against a local HTTP server on port 18080
 * that plays the long-connection backend. Query strings tell that server to answer, refuse or
 * ignore the handshake and login, or to close the link. Each test resets SDK singletons that the
 * JVM keeps between tests and then starts a fresh Host. The after-step stops the link and puts the
 * server back to answering both steps. Start and stop answers are JSON strings that call parses;
 * isAvailable, config and refreshConfigUrl return plain values. The server's JSON reply also
 * carries counters (logins, configs, closed), which tests compare before and after an action.
 */
package app.luban.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellara.luban.comm.adapter.config.ConnConfigAutoRefresh;
import com.wellara.luban.comm.api.IConnStateListener;
import com.wellara.luban.comm.api.LuBanComm;

import app.config.refresh.ConfigRefresher;
import app.connection.config.IpManager;
import example.Host;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LubanCommPluginTest {
    /**
     * Channel used by every call in this class; the service-info channel called in setup is
     * separate.
     */
    private static final String CHANNEL = "luban_comm";
    private Host host;

    @Before
    public void startApp() {
        // The SDK as a new process has it (the JVM keeps it between tests), so its init runs on this application.
        LuBanComm.getInstance().mApplication = null;
        // Cleared for the same reason as the SDK's application, so config refresh and its
        // auto-refresh registration are set up again for this test's application instead of
        // staying bound to an earlier one.
        ConfigRefresher.getInstance().handler = null;
        ConnConfigAutoRefresh.registered = false;
        host = Host.start();
        // Points the service-info lookup at the local server before any test calls start, so every
        // later address and config request goes to port 18080.
        host.callAndWait("nvwa_serviceinfo", "init", Map.of("baseUrl", "http://127.0.0.1:18080"), 2000);
    }

    @After
    public void stopLink() throws Exception {
        // Stopped without unbinding push, so the link is down before the next test's setup resets
        // the singletons.
        host.callAndWait(CHANNEL, "stop", Map.of("unbindpush", false), 2000);
        // Several tests switch the server to refuse or stay silent, so answering is restored here;
        // otherwise the next test's start would fail.
        server("handshake=answer&login=answer");
    }

    /**
     * Only for methods whose answer is a JSON string, such as start and stop; any other value type
     * fails the String cast.
     */
    private JsonObject call(String method, Object args, long timeoutMs) {
        Object value = host.callAndWait(CHANNEL, method, args, timeoutMs).value;
        return JsonParser.parseString((String) value).getAsJsonObject();
    }

    /** Asks the long-connection stand-in to act (or only reports its state). */
    private static JsonObject server(String query) throws Exception {
        // The reply body is read whole as UTF-8 and parsed as one JSON object, so every command,
        // including the empty query, yields the server's state object.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080/standin/conn?" + query).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void startLogsInAndStopLogsOut() {
        // Before start the channel reports the link as unavailable.
        assertEquals(false, host.callAndWait(CHANNEL, "isAvailable", null, 1000).value);
        JsonObject started = call("start", Map.of("uid", "10086"), 10000);
        assertEquals(0, started.get("errcode").getAsInt());
        // The gid in responseMap is expected to begin with "gid-", then the uid and a dash, for
        // example "gid-10086-".
        assertTrue(started.getAsJsonObject("responseMap").get("gid").getAsString().startsWith("gid-10086-"));
        assertEquals(true, host.callAndWait(CHANNEL, "isAvailable", null, 1000).value);
        // Stopping with unbindpush true also answers errcode 0 and makes the channel unavailable
        // again.
        assertEquals(0, call("stop", Map.of("unbindpush", true), 2000).get("errcode").getAsInt());
        assertEquals(false, host.callAndWait(CHANNEL, "isAvailable", null, 1000).value);
        // A start with no uid is refused with errcode -1.
        assertEquals(-1, call("start", Map.of(), 1000).get("errcode").getAsInt());
    }

    @Test
    public void configRefreshAtomInfoRefreshConfigUrlAndClearCacheAnswer() throws Exception {
        // Before any start, config answers an empty string.
        assertEquals("", host.callAndWait(CHANNEL, "config", null, 1000).value);
        call("start", Map.of("uid", "7"), 10000);
        // Counters are read after start, so the later checks count only the increments caused by
        // the calls in between.
        int logins = server("").get("logins").getAsInt();
        assertEquals("", host.callAndWait(CHANNEL, "refreshAtomInfo", null, 1000).value);
        int configs = server("").get("configs").getAsInt();
        assertEquals(true, host.callAndWait(CHANNEL, "refreshConfigUrl", Map.of("configUrl", "http://127.0.0.1:18080/x"), 1000).value);
        // Without a configUrl argument, refreshConfigUrl answers false.
        assertEquals(false, host.callAndWait(CHANNEL, "refreshConfigUrl", Map.of(), 1000).value);
        // Gives the asynchronous refreshes time to reach the server before the counters are read
        // again.
        host.idle(500);
        // Together the calls above must cause exactly one more login and one more config fetch;
        // for example, 1 login before gives 2 after.
        assertEquals(logins + 1, server("").get("logins").getAsInt());
        assertEquals(configs + 1, server("").get("configs").getAsInt());
        assertEquals(true, host.callAndWait(CHANNEL, "clearCache", null, 1000).value);
    }

    @Test
    public void aStartAfterTheCacheIsClearedFetchesTheConfigAgain() {
        call("start", Map.of("uid", "7"), 10000);
        // The stop's answer is not checked; it only takes the link down so that clearCache runs
        // with no connection.
        host.callAndWait(CHANNEL, "stop", Map.of(), 2000);
        assertEquals(true, host.callAndWait(CHANNEL, "clearCache", null, 1000).value);
        // A lookup in between (the keep-alive check makes one) finds no address.
        assertTrue(IpManager.hasNoAddresses("tcp"));
        // The second start still succeeds because it fetches the config again instead of using the
        // cleared addresses.
        assertEquals(0, call("start", Map.of("uid", "7"), 10000).get("errcode").getAsInt());
    }

    @Test
    public void serverCloseReconnectsAndListenersHearLogoutAndLogin() throws Exception {
        // A copy-on-write list, because the listener adds to it from SDK callbacks while the test
        // thread reads it.
        List<String> states = new CopyOnWriteArrayList<>();
        LuBanComm.getInstance().addConnStateListener(new IConnStateListener() {
            @Override
            public void onLogin(long uid) {
                states.add("login " + uid);
            }

            @Override
            public void onLogout() {
                states.add("logout");
            }
        });
        call("start", Map.of("uid", "42"), 10000);
        // conn=close makes the server drop the live link and report that one connection was
        // closed.
        assertEquals(1, server("conn=close").get("closed").getAsInt());
        // Three seconds of idling leave room for the SDK to notice the close, reconnect and log in
        // again.
        host.idle(3000);
        // Only the first three entries are compared, so any later state changes do not affect the
        // result.
        assertEquals(List.of("login 42", "logout", "login 42"), states.subList(0, 3));
        assertEquals(true, host.callAndWait(CHANNEL, "isAvailable", null, 1000).value);
    }

    @Test
    public void networkChangeRefreshesTheConfig() throws Exception {
        call("start", Map.of("uid", "5"), 10000);
        int configs = server("").get("configs").getAsInt();
        // A Robolectric broadcast of the connectivity action reaches the SDK's registered
        // receiver, which must cause one more config fetch.
        host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle(500);
        assertEquals(configs + 1, server("").get("configs").getAsInt());
    }

    @Test
    public void refusedLoginAnswers2004AndRefusedHandshake2003() throws Exception {
        // With login refused, start answers 2004.
        server("login=refuse");
        assertEquals(2004, call("start", Map.of("uid", "9"), 10000).get("errcode").getAsInt());
        // Stopped between the two cases, so the second start begins from no link.
        host.callAndWait(CHANNEL, "stop", Map.of(), 2000);
        // Login is answered again and only the handshake is refused, so the 2003 below comes from
        // the handshake step.
        server("login=answer&handshake=refuse");
        assertEquals(2003, call("start", Map.of("uid", "9"), 10000).get("errcode").getAsInt());
        // After a refused handshake the link stays unavailable.
        assertEquals(false, host.callAndWait(CHANNEL, "isAvailable", null, 1000).value);
    }

    @Test
    public void unansweredHandshakeTimesOutWith2003() throws Exception {
        // A silent handshake gets no reply at all, so start must end by the SDK's own timeout;
        // hence the 20 s wait instead of 10 s.
        server("handshake=silent");
        JsonObject started = call("start", Map.of("uid", "11"), 20000);
        assertEquals(2003, started.get("errcode").getAsInt());
        // The message is expected to carry the SDK's timeout wording.
        assertTrue(started.get("message").getAsString().contains("超时"));
    }
}
