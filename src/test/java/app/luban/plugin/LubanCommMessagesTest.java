/*
 * Runs the luban_comm plugin channel through the Host against a local test server that plays the
 * long connection. Over HTTP, that server can be told to push messages, refuse subscribes,
 * withhold acks or drop the connection, and it reports its state back as JSON. Each test first
 * points service info at that server and starts the link for uid 10086. Afterwards it stops the
 * link and resets the server's subscribe and ack modes to answer, so one test's setting does not
 * reach the next. Results come from JSON strings in channel replies, from success events on
 * listened channels and from the server's state.
 */
package app.luban.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellara.luban.comm.api.LuBanComm;

import app.sdk.link.client.conn.core.constants.ActionType;
import example.Host;
import net.garmeren.request.SendRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** sendMessage, subscribe, syncHistory, the message and push streams, and their tracking, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LubanCommMessagesTest {
    private static final String CHANNEL = "luban_comm";
    private static final String MESSAGES = "inke_connection_receive_message_channel";
    private static final String PASSTHROUGH = "inke_push_channel_passthrough";
    private Host host;

    @Before
    public void startLink() {
        host = Host.start();
        host.callAndWait("nvwa_serviceinfo", "init", Map.of("baseUrl", "http://127.0.0.1:18080"), 2000);
        // The start reply must carry errcode 0 within 10 seconds before any test runs.
        assertEquals(0, call("start", Map.of("uid", "10086"), 10000).get("errcode").getAsInt());
    }

    @After
    public void stopLink() throws Exception {
        // unbindpush false stops only the link. The server call then sets subscribe and ack back
        // to answer, undoing the refuse and silent modes some tests set.
        host.callAndWait(CHANNEL, "stop", Map.of("unbindpush", false), 2000);
        server("subscribe", "answer", "ack", "answer");
    }

    private JsonObject call(String method, Object args, long timeoutMs) {
        // Every luban_comm reply value is a JSON string, parsed here into an object.
        return JsonParser.parseString((String) host.callAndWait(CHANNEL, method, args, timeoutMs).value).getAsJsonObject();
    }

    /**
     * Collects, in arrival order, the values of success events on one channel, ignoring every
     * other channel and event name.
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

    /** Asks the long-connection stand-in to act (name, value pairs), answering its state. */
    private static JsonObject server(String... pairs) throws Exception {
        // Pairs become a query string with URL-encoded values and "&" before every pair but the
        // first. server("ack", "silent") sends ack=silent, and no pairs just reads the state.
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            query.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(get("http://127.0.0.1:18080/standin/conn?" + query)).getAsJsonObject();
    }

    /**
     * A plain GET returning the body as UTF-8; it is also used directly to read the tracker
     * uploads.
     */
    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Counts the array's string elements equal to value, used to see how many acks the server got
     * for one task id.
     */
    private static int count(JsonArray array, String value) {
        int n = 0;
        for (JsonElement element : array) {
            n += element.getAsString().equals(value) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aSubscribeThatThrowsWhileDispatchedIsAnswered() {
        // A numeric subscribeId, where the other tests pass a string, makes the subscribe fail
        // while being handled. The call still answers within 1 second, with errcode -1.
        assertEquals(-1, call("subscribe", Map.of("subscribeId", 5), 1000).get("errcode").getAsInt());
    }

    @Test
    public void sendMessageRepliesAreMatchedToTheirRequestBySequence() {
        List<JsonObject> replies = new CopyOnWriteArrayList<>();
        host.call(CHANNEL, "sendMessage", Map.of("messageMap", Map.of("n", 1, "delay_ms", 500)),
                reply -> replies.add(JsonParser.parseString((String) reply.value).getAsJsonObject()));
        host.call(CHANNEL, "sendMessage", Map.of("messageMap", Map.of("n", 2)),
                reply -> replies.add(JsonParser.parseString((String) reply.value).getAsJsonObject()));
        host.idle(1500);
        // The 500 ms delay on request 1 makes request 2 answer first. The first reply echoes n 2
        // and the second echoes n 1, so each reply carries its own request's data rather than the
        // next in line.
        assertEquals(2, replies.size());
        assertEquals(0, replies.get(0).get("errcode").getAsInt());
        assertEquals(2, replies.get(0).getAsJsonObject("responseMap").getAsJsonObject("echo").get("n").getAsInt());
        assertEquals(1, replies.get(1).getAsJsonObject("responseMap").getAsJsonObject("echo").get("n").getAsInt());
    }

    @Test
    public void anUnansweredSendTimesOutOnce() throws Exception {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // delay_ms 1500 keeps the server quiet past the request's timeout of 1. The callback gets
        // 1001 exactly once; the answer that arrives later, inside the 2.5 s idle, does not call
        // it again.
        LuBanComm.getInstance().send(SendRequest.newBuilder(ActionType.COMMON, new JSONObject().put("delay_ms", 1500))
                .setTimeout(1).setCallback((code, msg, data) -> codes.add(code)).build());
        host.idle(2500);
        assertEquals(List.of(1001), codes);
    }

    @Test
    public void subscribeAndUnsubscribeOnTheLinkWithTheIdChecks() throws Exception {
        assertEquals(0, call("subscribe", Map.of("subscribeId", "room-sub"), 5000).get("errcode").getAsInt());
        assertTrue(server().get("subscribed").toString().contains("room-sub"));
        // 3001 answers both subscribing an id that is already subscribed and unsubscribing one
        // that is not; the server's subscribed list shows each change.
        assertEquals(3001, call("subscribe", Map.of("subscribeId", "room-sub"), 5000).get("errcode").getAsInt());
        assertEquals(0, call("unsubscribe", Map.of("subscribeId", "room-sub"), 5000).get("errcode").getAsInt());
        assertFalse(server().get("subscribed").toString().contains("room-sub"));
        assertEquals(3001, call("unsubscribe", Map.of("subscribeId", "room-sub"), 5000).get("errcode").getAsInt());
        host.callAndWait(CHANNEL, "stop", Map.of(), 2000);
        // After stop, subscribe answers 1004.
        assertEquals(1004, call("subscribe", Map.of("subscribeId", "room-sub"), 5000).get("errcode").getAsInt());
    }

    @Test
    public void messagesReachDart() throws Exception {
        host.callAndWait(MESSAGES, "listen", null, 1000);
        call("subscribe", Map.of("subscribeId", "room-msg"), 5000);
        // The server sends this body to subscribers of room-msg, and the listener receives it as
        // the same string.
        server("message", "room-msg", "body", "{\"ms\":[{\"tp\":\"chat\",\"bd\":{\"text\":\"hi\"}}]}");
        host.idle(500);
        assertEquals(List.of("{\"ms\":[{\"tp\":\"chat\",\"bd\":{\"text\":\"hi\"}}]}"), events(MESSAGES));
    }

    @Test
    public void syncHistorySendsMissedMessagesOnce() throws Exception {
        host.callAndWait(MESSAGES, "listen", null, 1000);
        // sent 0 shows the message reached no one, since nothing had subscribed to room-history
        // yet.
        assertEquals(0, server("message", "room-history", "body", "{\"n\":1}").get("sent").getAsInt());
        call("subscribe", Map.of("subscribeId", "room-history"), 5000);
        assertEquals(0, call("syncHistory", Map.of("subscribeId", "room-history"), 5000).get("errcode").getAsInt());
        host.idle(500);
        // A second sync after the first delivery does not repeat the message: exactly one event is
        // expected.
        call("syncHistory", Map.of("subscribeId", "room-history"), 5000);
        host.idle(500);
        assertEquals(List.of("{\"n\":1}"), events(MESSAGES));
    }

    @Test
    public void aPushIsAckedDeliveredAndItsDuplicateFiltered() throws Exception {
        host.callAndWait(PASSTHROUGH, "listen", null, 1000);
        // The server answers with the msgid it gave the push, and pushing again with that msgid
        // makes a duplicate.
        String msgId = server("push", "{\"title\":\"a\"}", "taskid", "task-dup").get("msgid").getAsString();
        host.idle(500);
        server("push", "{\"title\":\"a\"}", "taskid", "task-dup", "msgid", msgId);
        host.idle(500);
        // The duplicate is neither acked nor delivered a second time, and the delivered JSON gains
        // needack true and the taskid.
        assertEquals(1, count(server().getAsJsonArray("acks"), "task-dup"));
        assertEquals(List.of("{\"title\":\"a\",\"needack\":true,\"taskid\":\"task-dup\"}"), events(PASSTHROUGH));
    }

    @Test
    public void aResentPushIsAckedAgainAndDeliveredOnceTheAckIsAnswered() throws Exception {
        host.callAndWait(PASSTHROUGH, "listen", null, 1000);
        // With ack set to silent, the server does not answer the client's ack, and nothing is
        // delivered yet.
        server("ack", "silent", "push", "{\"title\":\"b\"}", "taskid", "task-resend");
        host.idle(500);
        assertEquals(List.of(), events(PASSTHROUGH));
        server("ack", "answer", "push", "{\"title\":\"b\"}", "taskid", "task-resend");
        host.idle(500);
        // The resent push is acked a second time, making 2 acks, and is now delivered once.
        assertEquals(2, count(server().getAsJsonArray("acks"), "task-resend"));
        assertEquals(1, events(PASSTHROUGH).size());
    }

    @Test
    public void httpBackupPollsWhileTheLinkCannotSubscribeAndStopsAfterASubscribe() throws Exception {
        host.callAndWait(MESSAGES, "listen", null, 1000);
        // refuse makes the server reject link subscribes, so this one fails with -1.
        server("subscribe", "refuse");
        assertEquals(-1, call("subscribe", Map.of("subscribeId", "room-backup"), 5000).get("errcode").getAsInt());
        server("message", "room-backup", "body", "{\"via\":\"backup\"}");
        // The message still arrives within 4 seconds, here through HTTP backup polling, since the
        // link holds no subscription.
        host.idle(4000);
        assertEquals(List.of("{\"via\":\"backup\"}"), events(MESSAGES));
        // Subscribes are answered again and the connection is closed; within 4 seconds the link is
        // subscribed to room-backup once more.
        server("subscribe", "answer", "conn", "close");
        host.idle(4000);
        assertTrue(server().get("subscribed").toString().contains("room-backup"));
        // The room's poll count must not grow over the next 4 seconds, showing that polling
        // stopped once the subscribe succeeded.
        int polls = server().getAsJsonObject("backupPolls").get("room-backup").getAsInt();
        host.idle(4000);
        assertEquals(polls, server().getAsJsonObject("backupPolls").get("room-backup").getAsInt());
    }

    @Test
    public void configNotificationChannelsCreatesTheChannelsInTheirGroups() {
        Map<String, Object> channel = Map.of("groupId", "chat", "groupName", "Chat", "channelId", "messages",
                "channelName", "Messages", "importance", 4);
        // The call answers an empty string, and the channel is then found under its id with group
        // chat and importance 4.
        assertEquals("", host.callAndWait(CHANNEL, "configNotificationChannels", Map.of("channels", List.of(channel)), 1000).value);
        NotificationManager notifications = host.app().getSystemService(NotificationManager.class);
        assertEquals("chat", notifications.getNotificationChannel("messages").getGroup());
        assertEquals(4, notifications.getNotificationChannel("messages").getImportance());
    }

    @Test
    public void connectionEventsAreTrackedWithTheQualityScores() throws Exception {
        // Turns on analytics uploads to the tracker, so the connection events from start and
        // subscribe can be found in them.
        host.callAndWait("inke_data_analytics", "init", Map.of("uploadUrl", "http://127.0.0.1:18080/tracker/upload", "needUpload", true), 1000);
        call("subscribe", Map.of("subscribeId", "room-track"), 5000);
        host.idle(2000);
        String uploads = get("http://127.0.0.1:18080/tracker/upload");
        assertTrue(uploads.contains("\"md_eid\":\"link_ca_connect\""));
        assertTrue(uploads.contains("\"md_eid\":\"link_ca_subscribe\""));
        assertTrue(uploads.contains("\"net_score\""));
    }
}
