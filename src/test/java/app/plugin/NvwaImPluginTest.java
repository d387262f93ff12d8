/*
 * Drives the IM plugin channel through Host the way Dart would. It runs against the local HTTP
 * server at StandInServer.BASE_URL and checks replies, events sent back to Dart and the local
 * database. startApp gives each test a new host, resets the user and IM singletons and logs a
 * fresh phone user in through the user channel. Most tests then call initAndLogin so that pushes
 * arrive over the long link, and stopLink stops that link after every test. The peer's requests go
 * straight to the server through peerPost, and the tests wait for their effects with event, which
 * polls the events Host has recorded.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.chat.db.dao.ImRepository;
import app.im.conversation.ChatRepository;
import app.im.conversation.ConversationManager;
import app.im.conversation.UserInfoManager;

import com.google.gson.Gson;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;

import example.Host;

import im.sdk.facade.IMManager;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ImApiHandler;
import standin.ServiceInfoHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NvwaImPluginTest {
    /**
     * Channel names the host is called on; IM is also the filter that events and event use to pick
     * IM events out of all recorded ones.
     */
    private static final String IM = "com.wellara.nvwa/nvwa_im";
    private static final String USER = "com.wellara.nvwa/nvwa_user";

    private Host host;
    /**
     * Uid returned by the phone login in startApp; peer is me + 1_000_000, so with me = 42 the
     * peer is 1000042 and the tests' group id, peer + 1, is 1000043.
     */
    private long me;
    private long peer;

    @Before
    public void startApp() {
        host = Host.start();
        me = restartAndLogIn(host);
        peer = me + 1_000_000;
    }

    /** The user and IM SDKs as a new app process has them, and a new user logged in by phone code: its uid. */
    static long restartAndLogIn(Host host) {
        // Reuses the user test's reset so both test classes start the user SDK from the same state
        // before the IM facade is cleared.
        NvwaUserPluginTest.restartSdk();
        NwFlutterImSdk.getInstance().hasInt = false;
        IMManager sdk = IMManager.getInstance();
        // Clears the initialized flag and user and puts new manager objects into the IM facade, so
        // no user or cached data from an earlier test carries over.
        sdk.initialized = false;
        sdk.user = null;
        sdk.userId = 0;
        sdk.conversationManager = new ChatRepository();
        sdk.chatManager = new ConversationManager();
        sdk.userInfoRegistry = new UserInfoManager();
        host.callAndWait("inke_env", "getCurrentEnv", null, 1000);
        // Service info gets the local server's base URL before the user channel's init; the idle
        // then gives init time to settle before the first request.
        host.callAndWait("nvwa_serviceinfo", "init", Map.of("baseUrl", StandInServer.BASE_URL), 1000);
        host.callAndWait(USER, "init", null, 2000);
        host.idle(300);
        // Phone is 137 followed by 10_000_000 plus a value below 89_999_999, so the tail is always
        // eight digits; nextInt returning 5 gives 13710000005, and every run gets a new account.
        String phone = "137" + (10_000_000 + ThreadLocalRandom.current().nextInt(89_999_999));
        // The code request comes first; login then sends the fixed code 1234, as the user tests
        // do.
        host.callAndWait(USER, "getMobilePhoneLoginCode", Map.of("area_code", "86", "phone_num", phone), 5000);
        Map<?, ?> login = (Map<?, ?>) host.callAndWait(USER, "loginWithMobilePhone",
                Map.of("area_code", "86", "phone_num", phone, "code", "1234"), 5000).value;
        // The uid sits under data.uid of the login reply; going through Number accepts it as
        // either Integer or Long.
        return ((Number) ((Map<?, ?>) login.get("data")).get("uid")).longValue();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> im(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return (Map<String, Object>) host.callAndWait(IM, method, args, 5000).value;
    }

    private static Map<String, Object> user(long uid) {
        // Minimal user model for sender, receiver and login; nick is "u" plus the uid, so uid 7
        // gives "u7", which sessionInitLoginContentTypesAndLogout reads back from the database.
        return Map.of("uid", uid, "nick", "u" + uid, "portrait", "");
    }

    /** Pushes come on the long link, so Dart starts it for the logged-in user as the app does. */
    private void initAndLogin() {
        im("init");
        im("login", "user_model", user(me));
        // The long link is started with the uid as a string and a 10 s wait, after IM login, so
        // that pushes for this user can arrive.
        host.callAndWait("luban_comm", "start", Map.of("uid", String.valueOf(me)), 10000);
    }

    @After
    public void stopLink() {
        // Runs after every test, even a failed one, so a link started by initAndLogin does not
        // outlive its test; tests that never started it still send the stop.
        host.callAndWait("luban_comm", "stop", Map.of("unbindpush", false), 2000);
    }

    private List<Host.Event> events(String name) {
        // Rescans every event Host has recorded so far; counts taken from it include earlier
        // events in the same test, which is why the unregister tests expect exactly 1.
        List<Host.Event> found = new ArrayList<>();
        for (Host.Event event : host.events()) {
            if (IM.equals(event.channel) && name.equals(event.name)) {
                found.add(event);
            }
        }
        return found;
    }

    /** The data of the first event of that name whose data matches, waiting up to 5 s for it. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> event(String name, Predicate<Map<String, Object>> match) {
        // Polls every 20 ms for up to 5 s; each pass starts again from the first event, so the
        // earliest matching event wins even if it was already seen.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (Host.Event event : events(name)) {
                Map<String, Object> value = (Map<String, Object>) event.value;
                Map<String, Object> data = (Map<String, Object>) value.get("data");
                if (match.test(data)) {
                    // Copies the payload and adds the envelope's dm_error and error_msg, so
                    // callers can check the outcome next to the data.
                    Map<String, Object> result = new HashMap<>(data);
                    result.put("dm_error", value.get("dm_error"));
                    result.put("error_msg", value.get("error_msg"));
                    return result;
                }
            }
            host.idle(20);
        }
        throw new AssertionError("no " + name + " event");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> message(Map<String, Object> data) {
        return (Map<String, Object>) data.get("message");
    }

    /** A value as Dart sends it back: whole numbers that fit in 32 bits arrive as Integer. */
    private static Object fromDart(Object value) {
        // A Long equal to its int cast becomes Integer, so 5L becomes 5 but 5_000_000_000L stays
        // Long; maps are rebuilt recursively, while lists and other values pass through unchanged.
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new HashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, fromDart(v)));
            return map;
        }
        return value;
    }

    private static long number(Object value) {
        // Accepts Integer, Long or Double alike, so comparisons don't depend on which boxed type a
        // value came back as.
        return ((Number) value).longValue();
    }

    private Map<String, Object> sent(long tag) {
        // Matches only a callback for this tag whose message already has a positive msg_id,
        // skipping the earlier one for the same tag that reports status 1.
        return event("sendMsgCallback", d -> number(d.get("message_tag")) == tag && number(message(d).get("msg_id")) > 0);
    }

    /** Another user's request, straight to the IM server. */
    private static Map<?, ?> peerPost(long uid, String key, String json) throws Exception {
        // The uid goes in the query string so the server treats the request as that user's;
        // ServiceInfoHandler.path maps the key to the request path.
        URL url = new URL(StandInServer.BASE_URL + ServiceInfoHandler.path(key) + "?uid=" + uid);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Writing a body with output enabled makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Gson reads the answer into a raw map, so its numbers arrive as Double; number() turns
        // them into long.
        return new Gson().fromJson(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8), Map.class);
    }

    private long peerSends(long to, int conversationType, String text) throws Exception {
        // A text message of type 1 from the peer; conversation_type is 1 for the private chat and
        // 2 for the group in these tests, and seq_id from nanoTime differs per call. The server's
        // msg_id is returned.
        Map<?, ?> answer = peerPost(peer, "IMCENTER_MESSAGE_V2_SEND", new Gson().toJson(Map.of("type", 1,
                "conversation_type", conversationType, "target_id", to, "seq_id", System.nanoTime(),
                "content", Map.of("content", text), "sender_info", user(peer))));
        return number(((Map<?, ?>) answer.get("data")).get("msg_id"));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(Map<String, Object> reply) {
        return (List<Map<String, Object>>) ((Map<String, Object>) reply.get("data")).get("message_list");
    }

    private Map<String, Object> sendText(long tag, String text) {
        // Private text from me to the peer; returns the message once the server has given it an
        // id.
        im("sendPrivateTextMessage", "content", text, "sender", user(me), "receiver", user(peer), "message_tag", tag);
        return message(sent(tag));
    }

    @Test
    public void sessionInitLoginContentTypesAndLogout() {
        // Login before init comes back as a channel error, not as a reply carrying dm_error.
        assertEquals("error", host.callAndWait(IM, "login", Map.of("user_model", user(me)), 2000).kind);
        assertEquals(0, im("init").get("dm_error"));
        assertTrue(((String) host.callAndWait(IM, "getPlatformVersion", null, 1000).value).startsWith("Android "));
        // An empty content-type list is refused with -1, while a list with one type is accepted.
        assertEquals(-1, im("registerContentType", "content_type", List.of()).get("dm_error"));
        assertEquals(0, im("registerContentType", "content_type", List.of(40)).get("dm_error"));
        assertEquals(0, im("login", "user_model", user(me)).get("dm_error"));
        assertEquals(me, IMManager.getInstance().getUserId());
        // Gives the login's user-info write time to reach the database before it is read.
        host.idle(300);
        assertEquals("u" + me, ImRepository.getInstance().getDao().getUserInfo(me).nick);
        assertEquals(0, im("logout").get("dm_error"));
        assertEquals(0, IMManager.getInstance().getUserId());
        assertEquals("notImplemented", host.callAndWait(IM, "noSuchMethod", null, 1000).kind);
    }

    @Test
    public void longConnectionMessagesReachDartUntilUnregistered() throws Exception {
        initAndLogin();
        im("registerLongConnectionListener");
        peerSends(me, 1, "ping");
        Map<String, Object> push = event("onLongConnectionListener", d -> true);
        assertEquals("im.n.new_msg", push.get("tp"));
        assertTrue(((String) push.get("message")).contains("\"ping\""));
        assertEquals(0, im("unRegisterImLongConnectionListener").get("dm_error"));
        peerSends(me, 1, "pong");
        // Half a second in which a "pong" push would arrive if the listener were still active; the
        // count must stay at the single "ping".
        host.idle(500);
        assertEquals(1, events("onLongConnectionListener").size());
    }

    @Test
    public void firstScreenFromTheServerThenHistoryBelowTheOldestShown() throws Exception {
        initAndLogin();
        // 25 peer messages: the first screen holds 20, and the history call returns the other 5
        // with has_more false, each older by version_id than the oldest shown.
        for (int i = 1; i <= 25; i++) {
            peerSends(me, 1, "m" + i);
        }
        List<Map<String, Object>> first = list(im("getChatMessageList", "target_id", peer, "conversation_type", 1));
        assertEquals(20, first.size());
        assertTrue(first.stream().allMatch(m -> number(m.get("target_id")) == peer && !(Boolean) m.get("is_sender")));
        Map<String, Object> history = im("getChatMessageHistoryList", "target_id", peer, "conversation_type", 1);
        List<Map<String, Object>> older = list(history);
        assertEquals(5, older.size());
        assertEquals(false, ((Map<?, ?>) history.get("data")).get("has_more"));
        long oldestShown = first.stream().mapToLong(m -> number(m.get("version_id"))).min().getAsLong();
        assertTrue(older.stream().allMatch(m -> number(m.get("version_id")) < oldestShown));
    }

    @Test
    public void newMessagesAndRecallsReachTheOpenConversationUntilUnregistered() throws Exception {
        initAndLogin();
        im("registerNewChatMessageListener", "target_id", peer, "conversation_type", 1);
        im("registerMsgStatusListener", "target_id", peer);
        // Both listeners are registered and the chat is opened before the peer sends, so the
        // message counts as one for the open conversation.
        im("getChatMessageList", "target_id", peer, "conversation_type", 1);
        long msgId = peerSends(me, 1, "hi");
        Map<String, Object> news = event("onNewMessage", d -> true);
        assertEquals("hi", ((Map<?, ?>) ((Map<?, ?>) ((List<?>) news.get("message_list")).get(0)).get("content")).get("content"));
        // The peer withdraws its own message, which must reach Dart as a status change with
        // withdraw_status 1.
        peerPost(peer, "IMCENTER_MESSAGE_V2_WITHDRAW", new Gson().toJson(Map.of("target_id", me, "msg_id", msgId, "conversation_type", 1)));
        Map<?, ?> status = (Map<?, ?>) ((List<?>) event("onMessageStatus", d -> true).get("msg_status_list")).get(0);
        assertEquals(msgId, number(status.get("msg_id")));
        assertEquals(1, number(status.get("withdraw_status")));
        assertEquals(0, im("unRegisterNewChatMessageListener").get("dm_error"));
        assertEquals(0, im("unregisterMsgStatusListener").get("dm_error"));
        peerSends(me, 1, "again");
        host.idle(500);
        assertEquals(1, events("onNewMessage").size());
    }

    @Test
    public void theNineSendsReportSendingThenSentWithUploadedFiles() throws Exception {
        initAndLogin();
        // Relative to the working directory; the same image is used for the image and voice sends.
        String file = new File("example/calls/sample.png").getAbsolutePath();
        long group = peer + 1;
        Map<String, Object> custom = Map.of("card", "gift");
        im("sendPrivateTextMessage", "content", "a", "sender", user(me), "receiver", user(peer), "message_tag", 1);
        im("sendGroupTextMessage", "content", "b", "target_id", group, "sender_info", user(me), "message_tag", 2);
        im("sendPrivateImageMessage", "file_url", file, "extend", "", "sender", user(me), "receiver", user(peer), "message_tag", 3);
        im("sendGroupImageMessage", "file_url", file, "extend", "", "target_id", group, "sender_info", user(me), "message_tag", 4);
        im("sendPrivateVoiceMessage", "file_url", file, "duration", 2.0, "extend", "", "sender", user(me), "receiver", user(peer), "message_tag", 5);
        im("sendGroupVoiceMessage", "file_url", file, "duration", 2.0, "extend", "", "target_id", group, "sender_info", user(me), "message_tag", 6);
        im("sendTextAtMessage", "content", "@p", "remind_type", 1, "users", new Gson().toJson(List.of(user(peer))), "target_id", group, "sender_info", user(me), "message_tag", 7);
        // Content type 40 is registered before the two custom sends that use it.
        im("registerContentType", "content_type", List.of(40));
        im("sendPrivateCustomMessage", "content", custom, "content_type", 40, "sender", user(me), "receiver", user(peer), "message_tag", 8);
        im("sendGroupCustomMessage", "content", custom, "content_type", 40, "target_id", group, "sender_info", user(me), "message_tag", 9);
        for (long tag = 1; tag <= 9; tag++) {
            // Copied to an effectively final local so the lambda can use it; each tag must report
            // status 1 first and then 0 once sent.
            long t = tag;
            assertEquals(1, number(message(event("sendMsgCallback", d -> number(d.get("message_tag")) == t)).get("status")));
            assertEquals(0, number(message(sent(tag)).get("status")));
        }
        // For image tag 3 the content becomes a URL on the local server whose download matches the
        // file's size, showing the file was uploaded.
        String url = (String) ((Map<?, ?>) message(sent(3)).get("content")).get("content");
        assertTrue(url.startsWith(StandInServer.BASE_URL));
        assertEquals(Files.size(Paths.get(file)), new URL(url).openStream().readAllBytes().length);
        assertEquals("gift", ((Map<?, ?>) ((Map<?, ?>) message(sent(8)).get("content")).get("real_data_content_only_for_flutter")).get("card"));
    }

    @Test
    public void aFailedUploadMarksTheMessageFailedAndResendSendsIt() throws Exception {
        initAndLogin();
        // The voice file is empty at the first send, and the test expects a callback with status 2
        // and dm_error 1.
        File voice = File.createTempFile("voice", ".amr");
        im("sendPrivateVoiceMessage", "file_url", voice.getAbsolutePath(), "duration", 1.0, "extend", "", "sender", user(me), "receiver", user(peer), "message_tag", 1);
        Map<String, Object> failed = event("sendMsgCallback", d -> number(message(d).get("status")) == 2);
        assertEquals(1, failed.get("dm_error"));
        // Three bytes in the file let the resend's upload succeed.
        Files.write(voice.toPath(), new byte[] {1, 2, 3});
        // The failed message goes back through fromDart so its numbers carry the types Dart would
        // send; the resend keeps its seq_id.
        im("resendPrivateMsg", "msg_entity", fromDart(message(failed)), "sender", user(me), "receiver", user(peer), "message_tag", 2);
        Map<String, Object> resent = message(sent(2));
        assertEquals(message(failed).get("seq_id"), resent.get("seq_id"));
        assertTrue(((String) ((Map<?, ?>) resent.get("content")).get("content")).startsWith(StandInServer.BASE_URL));
    }

    @Test
    public void insertMessageStoresALocalMessage() {
        initAndLogin();
        assertEquals(0, im("insertMessage", "content", Map.of("tip", "joined"), "content_type", 40,
                "conversation_type", 1, "target_id", peer, "message_tag", 7).get("dm_error"));
        // The insert is reported on insertMessageCallback with the same tag, flagged isLocal, and
        // the message is stored for the peer chat.
        Map<String, Object> inserted = message(event("insertMessageCallback", d -> number(d.get("message_tag")) == 7));
        assertEquals(true, inserted.get("isLocal"));
        assertEquals(1, ImRepository.getInstance().getChatMsgsSync(me, peer, 1, 0).size());
    }

    @Test
    public void deleteRemovesTheMessageAndRecallingTheLastUpdatesTheConversation() {
        initAndLogin();
        Map<String, Object> first = sendText(1, "one");
        Map<String, Object> last = sendText(2, "two");
        // Delete takes both the server msg_id and the seq_id, leaving only "two" in the chat.
        assertEquals(0, im("deleteMessage", "target_id", peer, "message_id", first.get("msg_id"),
                "sequence_id", first.get("seq_id"), "conversation_type", 1).get("dm_error"));
        assertEquals(1, ImRepository.getInstance().getChatMsgsSync(me, peer, 1, 0).size());
        Map<String, Object> recall = im("recallMessage", "target_id", peer, "message_id", last.get("msg_id"), "conversation_type", 1);
        // Recalling "two", the newest message, sets is_last_msg, and after the idle the stored
        // conversation JSON records the withdraw.
        assertEquals(true, ((Map<?, ?>) recall.get("data")).get("is_last_msg"));
        assertEquals(1, number(((Map<?, ?>) recall.get("data")).get("withdraw_status")));
        host.idle(300);
        ConversationTableEntity conversation = ImRepository.getInstance().getDao().getConversation(me, peer, 1);
        assertTrue(conversation.originDataString.contains("\"last_msg_is_withdraw\":true"));
        // An id that was never sent is refused with a non-zero dm_error.
        assertNotEquals(0, im("recallMessage", "target_id", peer, "message_id", 999_999, "conversation_type", 1).get("dm_error"));
    }

    @Test
    public void aPushRepeatedByTheServerIsShownOnce() throws Exception {
        initAndLogin();
        long group = peer + 1;
        im("sendGroupTextMessage", "content", "hello", "target_id", group, "sender_info", user(me), "message_tag", 1);
        // The own group message is acknowledged before the listener is registered and the chat
        // opened.
        sent(1);
        im("registerNewChatMessageListener", "target_id", group, "conversation_type", 2);
        im("getChatMessageList", "target_id", group, "conversation_type", 2);
        List<String> pushes = new ArrayList<>();
        BiConsumer<Long, String> link = ImApiHandler.pusher;
        // Wraps the server's push hook so each payload is recorded and still delivered; finally
        // restores the original so later tests get plain delivery.
        ImApiHandler.pusher = (uid, payload) -> {
            pushes.add(payload);
            link.accept(uid, payload);
        };
        try {
            peerSends(group, 2, "to all");
            event("onNewMessage", d -> true);
            // Delivers the first recorded payload a second time; the event count must stay at one.
            link.accept(me, pushes.get(0));
            host.idle(500);
            assertEquals(1, events("onNewMessage").size());
        } finally {
            ImApiHandler.pusher = link;
        }
    }
}
