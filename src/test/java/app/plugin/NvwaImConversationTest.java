/*
 * Drives the IM component end to end inside Robolectric. The Java conversation API is reached
 * through ImConversationExample, groups and user info through the IM method channel, and other
 * users' messages by posting straight to the local IM server. Setup clears push listeners that the
 * long-connection singleton kept from earlier tests, logs in through
 * NvwaImPluginTest.restartAndLogIn and derives two peer uids from the logged-in uid. It then
 * initializes and logs in IM and starts the long link so server pushes arrive. Java API calls are
 * awaited through Answer. Asynchronous effects are polled, in 20 ms idle steps, from the
 * repository's stored conversations, the lists filled by listen, or the Host's recorded events.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.chat.db.dao.ImRepository;
import app.im.nvwa.NvwaImServiceImpl;

import com.google.gson.Gson;
import com.obronix.common.newimcomponent.api.NvwaImService;
import com.obronix.common.newimcomponent.api.flutter.NvwaImFlutterService;
import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ConversationListListener;
import com.obronix.common.newimcomponent.api.listener.ConversationTopStatusListener;
import com.obronix.common.newimcomponent.api.listener.ConversationsNotificationListener;
import com.obronix.common.newimcomponent.api.listener.GetConversationsWithTargetIdsListener;
import com.obronix.common.newimcomponent.api.listener.MessageDraftListener;
import com.obronix.common.newimcomponent.api.listener.OnClearAllUnreadListener;
import com.obronix.common.newimcomponent.api.listener.OnClearConversationMessageListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.nvwa_im.entity.NWConversationItemEntityForFlutter;
import com.wellara.core.framework.IKFramework;

import example.Host;
import example.ImConversationExample;

import im.sdk.facade.ImSdkManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import im.connection.LongConnectionManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ImApiHandler;
import standin.ServiceInfoHandler;
import standin.StandInServer;

/** IM part 2: the IM component, conversations (Java API), groups and user info (Flutter), pushes and polling, content types. */
@RunWith(RobolectricTestRunner.class)
public class NvwaImConversationTest {
    private static final String IM = "com.wellara.nvwa/nvwa_im";
    private static final Class<NWConversationItemEntityForFlutter> CONVERSATION = NWConversationItemEntityForFlutter.class;

    private Host host;
    /**
     * Set from the login in setup; peer and peer2 are offset by 2,000,000 and 3,000,000, so uid
     * 100 gives 2,000,100 and 3,000,100, three distinct users.
     */
    private long me;
    private long peer;
    private long peer2;
    /**
     * Filled by the callbacks that listen registers while waitFor conditions read them on the test
     * thread, hence copy-on-write lists.
     */
    private final List<NWConversationItemEntityForFlutter> changed = new CopyOnWriteArrayList<>();
    private final List<NWConversationItemEntityForFlutter> properties = new CopyOnWriteArrayList<>();
    private final List<Integer> totals = new CopyOnWriteArrayList<>();

    @Before
    public void startAndLogin() {
        host = Host.start();
        // A new process has no push listeners of earlier SDK instances on the long link.
        try {
            // A missing field or refused access fails setup with IllegalStateException rather than
            // running with stale listeners.
            Field listeners = LongConnectionManager.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(LongConnectionManager.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        me = NvwaImPluginTest.restartAndLogIn(host);
        peer = me + 2_000_000;
        peer2 = me + 3_000_000;
        // IM is initialized before its login, and the login passes the same uid that the app
        // session used.
        im("init");
        im("login", "user_model", user(me));
        // Pushes come on the long link, so Dart starts it for the logged-in user as the app does.
        host.callAndWait("luban_comm", "start", Map.of("uid", String.valueOf(me)), 10000);
    }

    @After
    public void stopLink() {
        // Stopping the link without unbinding push leaves the next test's setup to start it again.
        host.callAndWait("luban_comm", "stop", Map.of("unbindpush", false), 2000);
    }

    /** One answer of a conversation call: the data (the list, the entity, or TRUE), or the failure code. */
    @SuppressWarnings("rawtypes")
    private static final class Answer implements ConversationListListener, GetConversationsWithTargetIdsListener,
            ConversationTopStatusListener, CommonListener, ConversationsNotificationListener, MessageDraftListener,
            OnClearAllUnreadListener, OnClearConversationMessageListener, ChatMessageListener {
        /**
         * value, done and failure are volatile because callbacks set them while await's loop reads
         * them. failure stays 0 unless onFailed ran, and done is set on success and failure alike.
         */
        volatile Object value;
        volatile boolean done;
        volatile int failure;

        /**
         * The hasMore flag is dropped; only the list is kept.
         */
        public void onSuccess(List list, boolean hasMore) {
            onSuccess(list);
        }

        public void onSuccess(List list) {
            value = list;
            done = true;
        }

        /**
         * Used by callbacks that deliver a single entity or data object; the list and no-argument
         * forms store a list or TRUE instead.
         */
        public void onSuccess(Object data) {
            value = data;
            done = true;
        }

        public void onSuccess() {
            value = Boolean.TRUE;
            done = true;
        }

        public void onFailed(int code, String message) {
            failure = code;
            done = true;
        }

        @SuppressWarnings("unchecked")
        List<NWConversationItemEntityForFlutter> list() {
            // Unchecked: a value that is not a list fails only when an element is read as a
            // conversation.
            return (List<NWConversationItemEntityForFlutter>) value;
        }

        NWConversationItemEntityForFlutter conversation() {
            return (NWConversationItemEntityForFlutter) value;
        }
    }

    /**
     * The fresh Answer is passed to the call as its listener, then the Host idles in 20 ms steps
     * for up to 5 s until any callback marks it done.
     */
    private Answer await(Consumer<Answer> call) {
        Answer answer = new Answer();
        call.accept(answer);
        long end = System.currentTimeMillis() + 5000;
        while (!answer.done && System.currentTimeMillis() < end) {
            host.idle(20);
        }
        assertTrue("no answer", answer.done);
        return answer;
    }

    private void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 7000, condition);
    }

    /**
     * The condition is evaluated once more for the assertion, so the failure reflects the final
     * state after the deadline.
     */
    private void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.idle(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> im(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return (Map<String, Object>) host.callAndWait(IM, method, args, 5000).value;
    }

    /**
     * The nick is derived from the uid, for example "u42", with an empty portrait.
     */
    private static Map<String, Object> user(long uid) {
        return Map.of("uid", uid, "nick", "u" + uid, "portrait", "");
    }

    /**
     * Accepts any Number type, since the decoded maps may hold numbers as Long, Integer or Double.
     */
    private static long number(Object value) {
        return ((Number) value).longValue();
    }

    /**
     * Gathers the message_list of every onNewMessage event on the IM channel in the Host's
     * recorded events, in the order recorded.
     */
    private List<Object> newMessages() {
        List<Object> found = new ArrayList<>();
        for (Host.Event event : host.events()) {
            if (IM.equals(event.channel) && "onNewMessage".equals(event.name)) {
                found.addAll((List<?>) ((Map<?, ?>) ((Map<?, ?>) event.value).get("data")).get("message_list"));
            }
        }
        return found;
    }

    private boolean shown(String text) {
        // Matches a message whose nested content map has a content field equal to text.
        return newMessages().stream().anyMatch(m -> text.equals(((Map<?, ?>) ((Map<?, ?>) m).get("content")).get("content")));
    }

    /** Another user's request, straight to the IM server. */
    private static Map<?, ?> post(long uid, String key, Object body) throws Exception {
        // The key is turned into the service path, and uid on the query names the sender, so the
        // server treats the request as coming from that user.
        URL url = new URL(StandInServer.BASE_URL + ServiceInfoHandler.path(key) + "?uid=" + uid);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        // The JSON reply is read whole and decoded by Gson into a plain Map.
        return new Gson().fromJson(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8), Map.class);
    }

    private static void sends(long from, long to, int conversationType, int type, Object content) throws Exception {
        // seq_id comes from nanoTime, so repeated sends carry different sequence ids.
        post(from, "IMCENTER_MESSAGE_V2_SEND", Map.of("type", type, "conversation_type", conversationType,
                "target_id", to, "seq_id", System.nanoTime(), "content", content, "sender_info", user(from)));
    }

    private static void sends(long from, long to, int conversationType, String text) throws Exception {
        // Message type 1 with a content map holding the text; the tests look texts up in that
        // field.
        sends(from, to, conversationType, 1, Map.of("content", text));
    }

    private void listen() {
        // Conversation changes go to changed and property updates to properties, and each total
        // unread count is appended to totals.
        ImConversationExample.listen(changed::addAll, properties::addAll, totals::add);
    }

    private NWConversationItemEntityForFlutter find(List<NWConversationItemEntityForFlutter> list, long targetId) {
        // reduce keeps the later element, so the last matching entry wins, which is the newest
        // update; null when none matches.
        return list.stream().filter(c -> c.targetId == targetId).reduce((a, b) -> b).orElse(null);
    }

    /** Each push of a new message makes the conversation list fetch what changed: wait for the unread counts. */
    private void synced(long target, int unread, long target2, int unread2) {
        // Both rows must exist with exactly these counts; a count that is still rising keeps the
        // loop waiting.
        waitFor("the conversations synced", () -> stored(target) != null && stored(target).unreadCount == unread
                && stored(target2) != null && stored(target2).unreadCount == unread2);
    }

    private ConversationTableEntity stored(long targetId) {
        // Reads the single-chat row (conversation type 1) of me with targetId; null when there is
        // none.
        return ImRepository.getInstance().getDao().getConversation(me, targetId, 1);
    }

    @Test
    public void theImComponentStartsTheSdkWithTheApp() {
        assertTrue(IKFramework.getInstance().getService(NvwaImService.class) instanceof NvwaImServiceImpl);
        assertTrue(IKFramework.getInstance().getService(NvwaImFlutterService.class) != null);
        // The SDK is expected to be initialized already by the app start.
        assertTrue(ImSdkManager.get().hasInt);
        Answer total = await(ImConversationExample::totalUnread);
        // A fresh user starts with a total unread count of 0.
        assertEquals(0, ((ImConversationExample.Unread) total.value).totalUnreadCount);
    }

    @Test
    public void theConversationApiAnswersEachCall() throws Exception {
        sends(peer, me, 1, "hello");
        sends(peer2, me, 1, "hi");
        synced(peer, 1, peer2, 1);
        listen();
        // The first page holds the two conversations and the older page is empty.
        assertEquals(2, await(ImConversationExample::firstPage).list().size());
        assertEquals(0, await(ImConversationExample::olderPage).list().size());
        assertEquals(peer, await(a -> ImConversationExample.withTarget(peer, 1, a)).list().get(0).targetId);
        await(a -> ImConversationExample.pin(peer, 1, 1, a));
        await(a -> ImConversationExample.mute(peer, 1, 1, a));
        // The store writes the sign after the mute has answered; a draft saved meanwhile could be written over.
        waitFor("peer muted in the store", () -> stored(peer).undisturbedSign == 1);
        assertEquals(Boolean.TRUE, await(a -> ImConversationExample.saveDraft(peer, 1, "later", a)).value);
        assertEquals("later", stored(peer).draft);
        assertEquals(Boolean.TRUE, await(a -> ImConversationExample.clearDraft(peer, 1, a)).value);
        assertNull(stored(peer).draft);
        await(a -> ImConversationExample.markRead(peer, 1, a));
        await(ImConversationExample::clearAllUnread);
        // A delete answers with no failure code, and the stored row is gone.
        assertEquals(0, await(a -> ImConversationExample.delete(peer2, 1, a)).failure);
        assertNull(stored(peer2));
        // A message arriving after listen must produce a change event for peer.
        sends(peer, me, 1, "again");
        waitFor("the changed conversation", () -> find(changed, peer) != null);
        // By then at least four property updates are expected, and totals must have reached 0
        // after clearAllUnread.
        waitFor("property updates", () -> properties.size() >= 4);
        waitFor("the total unread count", () -> totals.contains(0));
    }

    @Test
    public void unreadCountsFallToZeroWhenReadAndWhenAllAreCleared() throws Exception {
        sends(peer, me, 1, "one");
        sends(peer, me, 1, "two");
        sends(peer2, me, 1, "three");
        synced(peer, 2, peer2, 1);
        listen();
        List<NWConversationItemEntityForFlutter> page = await(ImConversationExample::firstPage).list();
        // The stored unread counts carry into the page: 2 for peer and 1 for peer2, so the total
        // below is 3.
        assertEquals(2, find(page, peer).unreadCount);
        assertEquals(1, find(page, peer2).unreadCount);
        assertEquals(3, ((ImConversationExample.Unread) await(ImConversationExample::totalUnread).value).totalUnreadCount);
        await(a -> ImConversationExample.markRead(peer, 1, a));
        // Reading peer's conversation leaves only peer2's single message, so a total of 1 must be
        // reported.
        waitFor("peer's conversation read", () -> stored(peer).unreadCount == 0 && totals.contains(1));
        assertEquals(0, find(properties, peer).unreadCount);
        await(ImConversationExample::clearAllUnread);
        waitFor("all read", () -> stored(peer2).unreadCount == 0 && totals.contains(0));
        sends(peer2, me, 1, "four");
        // Only the newest total is checked: after clearAllUnread, one new message from peer2 makes
        // it 1.
        waitFor("a new message counts again", () -> totals.get(totals.size() - 1) == 1);
    }

    @Test
    public void aPinnedConversationComesFirstAndTheSignsAreChecked() throws Exception {
        sends(peer, me, 1, "older");
        sends(peer2, me, 1, "newer");
        synced(peer, 1, peer2, 1);
        listen();
        // Before pinning, peer2's later message puts it first.
        assertEquals(peer2, await(ImConversationExample::firstPage).list().get(0).targetId);
        await(a -> ImConversationExample.pin(peer, 1, 1, a));
        await(a -> ImConversationExample.mute(peer2, 1, 1, a));
        // Property updates are checked right after the pin and mute answer.
        assertEquals(1, find(properties, peer).topSign);
        assertEquals(1, find(properties, peer2).notificationStatus);
        // The store writes the sign after the mute has answered.
        waitFor("peer2 muted in the store", () -> stored(peer2).undisturbedSign == 1);
        List<NWConversationItemEntityForFlutter> page = await(ImConversationExample::firstPage).list();
        // Once pinned, peer comes first even though its message is older.
        assertEquals(peer, page.get(0).targetId);
        assertEquals(1, find(page, peer2).notificationStatus);
        assertEquals(1, await(a -> ImConversationExample.withTarget(peer2, 1, a)).list().get(0).notificationStatus);
        // A sign value of 2 is refused with -1001 for both pin and mute.
        assertEquals(-1001, await(a -> ImConversationExample.pin(peer, 1, 2, a)).failure);
        assertEquals(-1001, await(a -> ImConversationExample.mute(peer, 1, 2, a)).failure);
    }

    @Test
    public void aPushForAnotherConversationReachesOnlyTheConversationList() throws Exception {
        listen();
        // Only peer's conversation is opened with a chat listener; the message from peer2 below
        // must update the conversation list but raise no onNewMessage event.
        im("registerNewChatMessageListener", "target_id", peer, "conversation_type", 1);
        im("getChatMessageList", "target_id", peer, "conversation_type", 1);
        sends(peer2, me, 1, "elsewhere");
        waitFor("the other conversation listed", () -> find(changed, peer2) != null);
        assertEquals(0, newMessages().size());
    }

    /** Me, peer and peer2 in my new group, opened. */
    private long openGroup() {
        // member_array is sent as a bracketed string of uids; the creator plus these two make
        // three members.
        Map<String, Object> created = im("createGroup", "name", "g", "portrait", "", "member_array", "[" + peer + "," + peer2 + "]");
        long group = number(((Map<?, ?>) created.get("data")).get("group_id"));
        im("registerNewChatMessageListener", "target_id", group, "conversation_type", 2);
        im("getChatMessageList", "target_id", group, "conversation_type", 2);
        return group;
    }

    @Test
    public void groupEventsReachTheOpenGroupAndAGapFetchesTheMissedMessage() throws Exception {
        long group = openGroup();
        // A fourth user, me + 4,000,000, joins through the server, and the join is expected to
        // show as a message reading "<uid> joined".
        post(me + 4_000_000, "IMCENTER_MESSAGE_V2_JOIN_GROUP", Map.of("target_id", group));
        waitFor("the join shown", () -> shown((me + 4_000_000) + " joined"));
        BiConsumer<Long, String> link = ImApiHandler.pusher;
        // With pusher cleared, this send is stored on the server but not pushed. It is restored in
        // finally, so the next send is pushed again.
        ImApiHandler.pusher = null;
        try {
            sends(peer, group, 2, "missed");
        } finally {
            ImApiHandler.pusher = link;
        }
        sends(peer2, group, 2, "after");
        // Sooner than the poll 5 s after the join: the gap in prev_msg_info fetched it.
        waitFor("both shown", 3000, () -> shown("missed") && shown("after"));
    }

    @Test
    public void theOpenConversationIsPolledEveryFiveSeconds() throws Exception {
        long group = openGroup();
        sends(peer, group, 2, "pushed");
        waitFor("the pushed message", () -> shown("pushed"));
        BiConsumer<Long, String> link = ImApiHandler.pusher;
        ImApiHandler.pusher = null;
        try {
            // Sent with pushes suppressed, so only the poll of the open conversation can bring it;
            // the default 7 s wait covers one 5 s period.
            sends(peer, group, 2, "polled");
        } finally {
            ImApiHandler.pusher = link;
        }
        waitFor("the polled message", () -> shown("polled"));
    }

    @Test
    public void clearingAConversationRemovesItsMessagesHereAndOnTheServer() throws Exception {
        sends(peer, me, 1, "one");
        // Opening the message list loads the pushed message into the repository; the idle gives
        // the write time to finish.
        im("getChatMessageList", "target_id", peer, "conversation_type", 1);
        host.idle(300);
        assertEquals(1, ImRepository.getInstance().getChatMsgsSync(me, peer, 1, 0).size());
        assertEquals(Boolean.TRUE, await(a -> ImConversationExample.clearMessages(peer, 1, a)).value);
        host.idle(300);
        assertEquals(0, ImRepository.getInstance().getChatMsgsSync(me, peer, 1, 0).size());
        // After clearing, the conversation is still listed, but its lastMsgId is 0.
        assertEquals(0, await(a -> ImConversationExample.withTarget(peer, 1, a)).list().get(0).lastMsgId);
    }

    /** A host's own content type. */
    public static class Card extends BaseMessageContent {
        /**
         * Filled from the message's JSON content along with the inherited fields.
         */
        public String card;
    }

    @Test
    public void aRegisteredContentTypeIsReadAsItsClass() throws Exception {
        // Type 41 is registered before the message arrives, so its content is read as Card in the
        // message list and as the conversation's last message content.
        ImConversationExample.registerContentType(41, Card.class);
        sends(peer, me, 1, 41, Map.of("content", "a card", "card", "gift"));
        // Read straight from the SDK with NWChatMessageEntity, bypassing the conversation API.
        Answer list = await(a -> ImSdkManager.get().getChatMessageList(request(peer), NWChatMessageEntity.class, a));
        assertEquals("gift", ((Card) ((NWChatMessageEntity<?>) ((List<?>) list.value).get(0)).content).card);
        assertEquals("gift", ((Card) await(a -> ImConversationExample.withTarget(peer, 1, a)).list().get(0).lasMsgContent).card);
    }

    private static NWChatMessageRequest request(long targetId) {
        NWChatMessageRequest request = new NWChatMessageRequest();
        request.targetId = targetId;
        // Type 1 is a single chat, matching the sends to me in these tests.
        request.conversationType = 1;
        return request;
    }

    @Test
    public void groupsAreCreatedJoinedLeftAndDismissed() throws Exception {
        Map<?, ?> mine = (Map<?, ?>) im("createGroup", "name", "mine", "portrait", "", "member_array", "[" + peer + "," + peer2 + "]").get("data");
        long group = number(mine.get("group_id"));
        // The creator is the owner; the member list counts three, with identity 1 on its first
        // entry.
        assertEquals(me, number(mine.get("owner")));
        Map<?, ?> members = (Map<?, ?>) im("getGroupMemberList", "target_id", group, "cursor", "").get("data");
        assertEquals(3, number(((Map<?, ?>) members.get("page_info")).get("total")));
        assertEquals(1, number(((Map<?, ?>) ((List<?>) members.get("members")).get(0)).get("identity")));
        assertEquals(0, im("kickoutGroup", "target_id", group, "member_id", peer2).get("dm_error"));
        // peer creates a group of its own through the server; request_id is made from peer's uid.
        long theirs = number(((Map<?, ?>) post(peer, "IMCENTER_MESSAGE_V2_CREATE_GROUP",
                Map.of("member_ids", List.of(peer2, peer2 + 1), "name", "theirs", "request_id", "r" + peer)).get("data")).get("group_id"));
        // The inviter is passed as a bracketed string of uids, like member_array.
        assertEquals(0, im("joinGroup", "target_id", theirs, "inviter", "[" + peer + "]").get("dm_error"));
        assertEquals(0, im("quitGroup", "target_id", theirs).get("dm_error"));
        assertEquals(0, im("dismissGroup", "target_id", group).get("dm_error"));
        // After dismissal, the member list answers a nonzero dm_error.
        assertTrue(number(im("getGroupMemberList", "target_id", group, "cursor", "").get("dm_error")) != 0);
        // A group with only one other member is refused with -1001.
        assertEquals(-1001, number(im("createGroup", "name", "two", "portrait", "", "member_array", "[" + peer + "]").get("dm_error")));
    }

    @Test
    public void changedUsersReachDartUntilTheListenerIsRemoved() {
        im("registerUserInfoUpdatedListener");
        im("updateUserInfo", "user_model", Map.of("uid", peer, "nick", "renamed", "portrait", ""));
        waitFor("the update event", () -> updatedNicks().contains("renamed"));
        // The unchanged user is sent again before the listener is removed.
        im("updateUserInfo", "user_model", Map.of("uid", peer, "nick", "renamed", "portrait", ""));
        im("unRegisterUserInfoUpdatedListener");
        im("updateUserInfo", "user_model", Map.of("uid", peer, "nick", "again", "portrait", ""));
        host.idle(500);
        // Exactly one matching nick is expected: the repeat of the unchanged user and the update
        // after removal add none.
        assertEquals(1, updatedNicks().stream().filter(n -> n.equals("renamed") || n.equals("again")).count());
    }

    /** The nicks of the users in the onUserInfoUpdate events. */
    private List<String> updatedNicks() {
        // Flattens the user_list of every onUserInfoUpdate event on the IM channel, in the order
        // recorded.
        List<String> nicks = new ArrayList<>();
        for (Host.Event event : host.events()) {
            if (IM.equals(event.channel) && "onUserInfoUpdate".equals(event.name)) {
                for (Object user : (List<?>) ((Map<?, ?>) ((Map<?, ?>) event.value).get("data")).get("user_list")) {
                    nicks.add((String) ((Map<?, ?>) user).get("nick"));
                }
            }
        }
        return nicks;
    }
}
