/*
 * Tests push delivery through the components the manifest declares, inside a Robolectric host
 * whose service info points at a local backend. Setup clears static state that survives between
 * tests, starts the host and initialises service info; teardown stops the link with unbinding
 * requested. One test starts the link for a uid and reads the backend's binding lists back over
 * HTTP to see which channels received tokens. The other delivers vendor intents and checks the
 * strings arriving on the pass-through and notification event channels.
 */
package com.wellara.luban.comm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellara.luban.comm.api.LuBanComm;
import com.wellara.luban.comm.push.platform.huawei.HuaWeiPushDispatcher;
import com.wellara.luban.comm.push.platform.oppo.OppoPushDispatcher0;
import com.xiaomi.mipush.sdk.MiPushClient;

import example.Host;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Vendor push through the components the manifest declares: tokens registered, messages and taps reach Dart. */
@RunWith(RobolectricTestRunner.class)
public class VendorPushTest {
    private Host host;

    @Before
    public void startApp() throws Exception {
        // The SDK as a new process has it (the JVM keeps it between tests), so its init starts push on this application.
        LuBanComm.getInstance().mApplication = null;
        // A new device: MiPush has issued it no token yet, so the token arrives only after init.
        Field regId = MiPushClient.class.getDeclaredField("regId");
        // The field is private and static, so reflection makes it accessible and sets it on the
        // class, passing null as the target.
        regId.setAccessible(true);
        regId.set(null, null);
        host = Host.start();
        host.callAndWait("nvwa_serviceinfo", "init", Map.of("baseUrl", "http://127.0.0.1:18080"), 2000);
        // Gives the host 200 ms for work started by the init call before any test begins.
        host.idle(200);
    }

    @After
    public void stopLink() {
        // Stops the link with unbindpush set, waiting up to 2 s for the answer.
        host.callAndWait("luban_comm", "stop", Map.of("unbindpush", true), 2000);
    }

    /**
     * Keeps only success events of one channel, in arrival order, and casts each value to String;
     * a value of any other type throws ClassCastException.
     */
    private List<String> events(String channel) {
        List<String> values = new ArrayList<>();
        for (Host.Event event : host.events()) {
            if (channel.equals(event.channel) && "success".equals(event.name)) {
                values.add((String) event.value);
            }
        }
        return values;
    }

    private static JsonArray bindings(String path) throws Exception {
        // try-with-resources closes the stream even when reading or parsing fails; the caller
        // receives the response's data array.
        try (InputStream in = new URL("http://127.0.0.1:18080" + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data");
        }
    }

    @Test
    public void eachVendorTokenIsRegisteredForTheUserAndTheDevice() throws Exception {
        // Start is given up to 10 s, then 1 s of idling so the vendor tokens can arrive and be
        // registered with the backend.
        host.callAndWait("luban_comm", "start", Map.of("uid", "777"), 10000);
        host.idle(1000);
        Set<Integer> channels = new TreeSet<>();
        for (JsonElement binding : bindings("/api/push/register/url")) {
            JsonObject entry = binding.getAsJsonObject();
            // Only bindings for uid 777 with a non-empty token count. The TreeSet folds repeated
            // registrations of one channel, so the result must be exactly channels 3, 8 and 9.
            if (entry.get("uid").getAsLong() == 777 && !entry.get("token").getAsString().isEmpty()) {
                channels.add(entry.get("channel").getAsInt());
            }
        }
        assertEquals(Set.of(3, 8, 9), channels);
        Set<String> deviceTokens = new TreeSet<>();
        for (JsonElement binding : bindings("/api/push/device/register/url")) {
            deviceTokens.add(binding.getAsJsonObject().get("token").getAsString());
        }
        // The device list is only checked to contain the current regId, so entries left over from
        // earlier tests do not affect the result.
        assertTrue(deviceTokens.contains(MiPushClient.getRegId(host.app())));
    }

    @Test
    public void vendorMessagesAndTappedNotificationsReachDart() throws Exception {
        host.callAndWait("inke_push_channel_passthrough", "listen", null, 1000);
        host.deliver(new Intent("com.huawei.push.action.MESSAGING_EVENT").putExtra("data", "{\"from\":\"huawei\"}"));
        host.deliver(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("message_type", "pass_through")
                .putExtra("content", "{\"from\":\"xiaomi\"}"));
        // Both pass-through messages must arrive in delivery order as the raw JSON strings placed
        // in the intents.
        assertEquals(List.of("{\"from\":\"huawei\"}", "{\"from\":\"xiaomi\"}"), events("inke_push_channel_passthrough"));

        // A tap before Dart listens is kept for it; later ones go at once.
        host.deliver(new Intent().setComponent(new ComponentName(host.app(), HuaWeiPushDispatcher.class)).putExtra("data", "{\"tap\":\"huawei\"}"));
        host.callAndWait("inke_push_channel_notification", "listen", null, 1000);
        host.deliver(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("message_type", "notification_clicked")
                .putExtra("content", "{\"tap\":\"xiaomi\"}"));
        // This tap goes straight to a dispatcher component. After 100 ms of idling, all three taps
        // must be on the notification channel in delivery order, the first having been held until
        // listen.
        host.deliver(new Intent().setComponent(new ComponentName(host.app(), OppoPushDispatcher0.class)).putExtra("data", "{\"tap\":\"oppo\"}"));
        host.idle(100);
        assertEquals(List.of("{\"tap\":\"huawei\"}", "{\"tap\":\"xiaomi\"}", "{\"tap\":\"oppo\"}"), events("inke_push_channel_notification"));
    }
}
