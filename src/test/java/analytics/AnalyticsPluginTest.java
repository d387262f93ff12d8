/*
 * Drives the analytics plugin channel through the Host, then checks what reached the local tracker
 * server by polling its upload list for an event id. Each test makes its event ids unique with
 * System.nanoTime, so uploads left by earlier tests or runs never match. init sets the upload
 * address and whether uploading is on. track and trackWith answer true or false as the call's
 * value. received searches the events of every stored upload for md_eid.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.ingkee.atom.AtomManager;

import example.Host;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginTest {
    private static final String CHANNEL = "inke_data_analytics";
    private static final String UPLOADS = "http://127.0.0.1:18080/tracker/upload";

    /**
     * Builds a map from alternating key and value arguments. Keys must be Strings, and an odd
     * count fails with an index exception on the last key.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The stored upload holding the event eid, with that event as "event"; null if the server has none. */
    private static JsonObject received(Host host, String eid, long waitMs) throws Exception {
        // The do-while polls at least once even when waitMs is zero. It idles the host 50 ms
        // between polls so queued uploads can run, and returns null after the deadline.
        long deadline = System.currentTimeMillis() + waitMs;
        do {
            try (Response rsp = new OkHttpClient().newCall(new Request.Builder().url(UPLOADS).build()).execute()) {
                for (JsonElement upload : JsonParser.parseString(rsp.body().string()).getAsJsonObject().getAsJsonArray("data")) {
                    for (JsonElement event : upload.getAsJsonObject().getAsJsonArray("events")) {
                        if (eid.equals(event.getAsJsonObject().get("md_eid").getAsString())) {
                            // The match is a copy of the whole upload, so upload-level fields such
                            // as query stay readable beside the added event.
                            JsonObject found = upload.getAsJsonObject().deepCopy();
                            found.add("event", event);
                            return found;
                        }
                    }
                }
            }
            host.idle(50);
        } while (System.currentTimeMillis() < deadline);
        return null;
    }

    @Test
    public void trackAndTrackWithReachTheServerWithTheAtomFields() throws Exception {
        Host host = Host.start();
        // The uid set here is expected back as query.uid of the upload, checked below.
        AtomManager.getInstance().edit().setUidAndSid("4242", "s1").apply();
        String id = "e" + System.nanoTime();
        assertEquals(true, host.callAndWait(CHANNEL, "init", args("uploadUrl", UPLOADS, "needUpload", true), 1000).value);
        assertEquals(true, host.callAndWait(CHANNEL, "track",
                args("eid", id + "a", "etype", "basic", "path", true, "isRealTime", false, "page", "home"), 1000).value);
        assertEquals(true, host.callAndWait(CHANNEL, "trackWith",
                args("eid", id + "b", "etype", "quality", "einfo", args("item", 7), "isRealTime", true, "priority", 1), 1000).value);

        // track puts its extra arguments, such as page, into md_einfo and keeps a path key because
        // path was true. trackWith without path has no such key, and its priority 1 shows as
        // "Core".
        JsonObject track = received(host, id + "a", 3000);
        assertEquals("4242", track.getAsJsonObject("query").get("uid").getAsString());
        assertEquals("basic", track.getAsJsonObject("event").get("md_etype").getAsString());
        assertEquals("{\"page\":\"home\"}", track.getAsJsonObject("event").get("md_einfo").toString());
        assertEquals(true, track.getAsJsonObject("event").has("path"));
        JsonObject trackWith = received(host, id + "b", 1000).getAsJsonObject("event");
        assertEquals("quality", trackWith.get("md_etype").getAsString());
        assertEquals("Core", trackWith.get("md_priority").getAsString());
        assertEquals(7, trackWith.getAsJsonObject("md_einfo").get("item").getAsInt());
        assertEquals(false, trackWith.has("path"));
    }

    @Test
    public void needUploadFalseUploadsNothing() throws Exception {
        Host host = Host.start();
        String id = "off" + System.nanoTime();
        host.callAndWait(CHANNEL, "init", args("uploadUrl", UPLOADS, "needUpload", false), 1000);
        // With needUpload false, the track call itself answers false, and the 500 ms search then
        // finds nothing.
        assertEquals(false, host.callAndWait(CHANNEL, "track", args("eid", id, "etype", "basic", "isRealTime", true), 1000).value);
        host.callAndWait(CHANNEL, "trackWith", args("eid", id, "etype", "basic", "isRealTime", true), 1000);
        assertNull(received(host, id, 500));
    }

    @Test
    public void failedUploadStaysQueuedAndIsRetried() throws Exception {
        Host host = Host.start();
        String id = "retry" + System.nanoTime();
        // This first address is not the upload path, so the realtime event's upload fails. After
        // re-init with the working address, the same event still arrives, showing it stayed
        // queued.
        host.callAndWait(CHANNEL, "init", args("uploadUrl", "http://127.0.0.1:18080/tracker/none", "needUpload", true), 1000);
        host.callAndWait(CHANNEL, "trackWith", args("eid", id, "etype", "basic", "isRealTime", true), 1000);
        host.idle(500);
        host.callAndWait(CHANNEL, "init", args("uploadUrl", UPLOADS, "needUpload", true), 1000);
        assertEquals(id, received(host, id, 3000).getAsJsonObject("event").get("md_eid").getAsString());
    }

    @Test
    public void badArgumentsAreRefused() {
        Host host = Host.start();
        // An empty uploadUrl is answered with an error reply, and trackWith without eid is refused
        // with this exact message.
        assertEquals("error", host.callAndWait(CHANNEL, "init", args("uploadUrl", ""), 1000).kind);
        assertEquals("eid==null, 该参数必须非空", host.callAndWait(CHANNEL, "trackWith", args("etype", "basic"), 1000).message);
    }
}
