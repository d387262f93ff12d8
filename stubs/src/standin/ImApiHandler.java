// Stand-in for the backend's IM message API (the IM center can't be had), at the URL key paths the IM SDK calls
// (ServiceInfoHandler.path(KEY)). It keeps the messages it is sent in memory for the life of the server: each gets a
// msg_id and a version_id (growing with time, the client's paging cursor) and keeps the client's seq_id. The sender is
// the uid of the request's query (the logged-in user). A message is seen by both sides of a private conversation and by
// everyone who has written to a group; target_id and is_sender are given from the reader's side. It serves the first
// screen (the newest page), new messages (version_id above the cursor) and history (below it), the status list
// (recalls above a status version), deletes (for the reader only) and recalls (by the sender), and takes uploads (the
// request body is the file), answering a URL under its own path where a GET serves the file back. Each new message
// and each recall is pushed to the other readers in the long link's form {"ms":[{"tp","bd"}]} through `pusher`, which
// the long connection sets (it delivers to the user with that uid).
// It also keeps groups with members (create, join, quit, kick, dismiss, the member list; each event is a tip message
// of the group, pushed to the members as im.n.<event>), the users it has seen (the sender and receiver info of sends,
// given back as the members' and conversations' user info), and each user's conversations: one per private peer and
// per group the user is in, with the last message, the unread count (others' messages above the user's read mark),
// top and do-not-disturb signs and a version_id raised by every change, served as a first screen, the changes above
// the client's newest versions, older pages below its oldest (pinned and unpinned each by their own version), and
// looked up by targets; reading, clearing all unread, deleting a conversation and clearing its messages (both for the
// user only) and the total unread count. Drafts are the client's own and never reach it.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

public final class ImApiHandler implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final int PAGE = 20;

    /** Where pushes go: (uid, payload). Set by the long connection; null drops them. */
    public static volatile BiConsumer<Long, String> pusher;

    private static final class Message {
        long msgId;
        long seqId;
        long versionId;
        long statusVersion;
        int conversationType;
        long ownerId;
        long receiverId;
        long groupId;
        int type;
        Object content;
        Object senderInfo;
        Object extra;
        long createTime;
        int recallStatus;
        long recallTime;
        final Set<Long> deletedFor = new LinkedHashSet<>();
    }

    private static final class Group {
        long id;
        String name;
        String portrait;
        long owner;
    }

    /** A user's own state of one conversation. */
    private static final class Conversation {
        int topSign;
        int undisturbedSign;
        /** Others' messages up to this version are read. */
        long readVersion;
        /** Deleted by the user at this version: hidden until a newer message. */
        long deletedVersion;
        /** Raised by each change of this state. */
        long version;
    }

    private static final Object LOCK = new Object();
    private static final List<Message> MESSAGES = new ArrayList<>();
    /** A group's readers: its members, and everyone who has written to an id no group was created with. */
    private static final Map<Long, Set<Long>> GROUP_READERS = new HashMap<>();
    private static final Map<Long, Group> GROUPS = new HashMap<>();
    private static final Map<String, Long> GROUP_REQUESTS = new HashMap<>();
    private static final Map<Long, Object> USERS = new HashMap<>();
    private static final Map<String, Conversation> CONVERSATIONS = new HashMap<>();
    private static long nextGroupId = 9_000_000_000L;
    private static final Map<Long, byte[]> FILES = new HashMap<>();
    private static long lastVersion;
    private static long nextMsgId = 1;
    private static long nextFileId = 1;

    private final String key;

    public ImApiHandler(String key) {
        this.key = key;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("IMAGE_UPLOAD_IM".equals(key)) {
            upload(exchange);
            return;
        }
        Map<String, String> query = StandInServer.query(exchange);
        String text = StandInServer.body(exchange);
        Map<String, Object> body = text.isEmpty() ? new LinkedHashMap<>() : GSON.fromJson(text, Map.class);
        long uid = number(query.get("uid"));
        Object data;
        synchronized (LOCK) {
            switch (key) {
                case "IMCENTER_MESSAGE_V2_SEND":
                    data = send(uid, body);
                    break;
                case "IMCENTER_MESSAGE_V2_FIRST_SCREEN":
                    data = listed(page(uid, body, Long.MAX_VALUE, false));
                    break;
                case "IMCENTER_MESSAGE_V2_NEW_LIST":
                    data = listed(page(uid, body, number(body.get("version_id")), true));
                    break;
                case "IMCENTER_MESSAGE_V2_HISTORY_LIST": {
                    long cursor = number(body.get("version_id"));
                    data = listed(page(uid, body, cursor == 0 ? Long.MAX_VALUE : cursor, false));
                    break;
                }
                case "IMCENTER_MESSAGE_V2_MSG_STATUS_LIST":
                    data = statuses(uid, body);
                    break;
                case "IMCENTER_MESSAGE_V2_DELETE_MSG":
                    data = delete(uid, body);
                    break;
                case "IMCENTER_MESSAGE_V2_WITHDRAW":
                    data = recall(uid, body);
                    break;
                case "IMCENTER_MESSAGE_V2_FIRST_SCREEN_CONVERSATION":
                    data = older(uid, 0, 0);
                    break;
                case "IMCENTER_MESSAGE_V2_HISTORY_CONVERSATION":
                    data = older(uid, number(body.get("top_version_id")), number(body.get("version_id")));
                    break;
                case "IMCENTER_MESSAGE_V2_NEW_CONVERSATION":
                    data = newer(uid, number(body.get("top_version_id")), number(body.get("version_id")));
                    break;
                case "IMCENTER_MESSAGE_V2_CONVERSATION_WITH_TARGETS":
                    data = withTargets(uid, body.get("target_infos"));
                    break;
                case "IMCENTER_MESSAGE_V2_CONVERSATION_READ":
                    data = read(uid, (int) number(body.get("conversation_type")), number(body.get("target_id")));
                    break;
                case "IMCENTER_MESSAGE_V2_CLEAR_ALL_UNREAD":
                    for (long[] key : conversationsOf(uid)) {
                        read(uid, (int) key[0], key[1]);
                    }
                    data = new LinkedHashMap<>();
                    break;
                case "IMCENTER_MESSAGE_V2_UNREAD_COUNT": {
                    long total = 0;
                    for (long[] key : conversationsOf(uid)) {
                        total += unread(uid, (int) key[0], key[1]);
                    }
                    data = Map.of("total_unread_count", total);
                    break;
                }
                case "IMCENTER_MESSAGE_V2_CONVERSATION_DEL":
                    data = forget(uid, (int) number(body.get("conversation_type")), number(body.get("target_id")), true);
                    break;
                case "IMCENTER_MESSAGE_V2_CLEAR_CONVERSATION":
                    data = forget(uid, (int) number(body.get("conv_type")), number(body.get("target_id")), false);
                    break;
                case "IMCENTER_MESSAGE_V2_CONVERSATION_SET_TOP":
                    data = sign(uid, body, "top_sign");
                    break;
                case "IMCENTER_MESSAGE_V2_CONVERSATION_SET_UNDISTURBED":
                    data = sign(uid, body, "undisturbed_sign");
                    break;
                case "IMCENTER_MESSAGE_V2_CREATE_GROUP":
                    data = createGroup(uid, body);
                    break;
                case "IMCENTER_MESSAGE_V2_JOIN_GROUP":
                case "IMCENTER_MESSAGE_V2_QUIT_GROUP":
                case "IMCENTER_MESSAGE_V2_KICKOUT_GROUP":
                case "IMCENTER_MESSAGE_V2_GROUP_DISMISS":
                    data = changeGroup(uid, key, number(body.get("target_id")), number(body.get("member_id")));
                    break;
                default: // IMCENTER_MESSAGE_V2_GROUP_MEMBERS, the last key routed here
                    data = members(number(body.get("target_id")), body.get("cursor"));
            }
        }
        Map<String, Object> answer = data instanceof String
                ? StandInServer.envelope(1, (String) data, null) : StandInServer.envelope(0, "", data);
        StandInServer.send(exchange, 200, GSON.toJson(answer));
    }

    private static long number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0 : Long.parseLong(value.toString());
    }

    /** The conversation's readers: both sides of a private one, everyone who has written to a group. */
    private static Set<Long> readers(Message message) {
        if (message.conversationType == 2) {
            return GROUP_READERS.getOrDefault(message.groupId, Collections.emptySet());
        }
        return Set.of(message.ownerId, message.receiverId);
    }

    private static boolean inConversation(Message message, long uid, int conversationType, long targetId) {
        if (message.conversationType != conversationType || message.deletedFor.contains(uid)) {
            return false;
        }
        if (conversationType == 2) {
            return message.groupId == targetId;
        }
        return (message.ownerId == uid && message.receiverId == targetId)
                || (message.ownerId == targetId && message.receiverId == uid);
    }

    /** The message as reader sees it. */
    private static Map<String, Object> view(Message message, long reader) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("msg_id", message.msgId);
        map.put("seq_id", message.seqId);
        map.put("conversation_type", message.conversationType);
        map.put("target_id", target(message, reader));
        map.put("type", message.type);
        map.put("content", message.content);
        map.put("status", 0);
        map.put("owner_id", message.ownerId);
        map.put("create_time", message.createTime);
        map.put("update_time", message.recallTime != 0 ? message.recallTime : message.createTime);
        map.put("version_id", message.versionId);
        map.put("is_sender", message.ownerId == reader);
        map.put("user_info", message.senderInfo);
        map.put("recall_status", message.recallStatus);
        map.put("recall_time", message.recallTime);
        map.put("extra", message.extra);
        return map;
    }

    private static long nextVersion() {
        lastVersion = Math.max(lastVersion + 1, System.currentTimeMillis());
        return lastVersion;
    }

    private static Object send(long uid, Map<String, Object> body) {
        int conversationType = (int) number(body.get("conversation_type"));
        long targetId = number(body.get("target_id"));
        if (uid == 0 || targetId == 0 || (conversationType != 1 && conversationType != 2)) {
            return "invalid sender or target";
        }
        Message message = new Message();
        message.msgId = nextMsgId++;
        message.seqId = number(body.get("seq_id"));
        message.versionId = nextVersion();
        message.conversationType = conversationType;
        message.ownerId = uid;
        if (conversationType == 2) {
            message.groupId = targetId;
            GROUP_READERS.computeIfAbsent(targetId, id -> new LinkedHashSet<>()).add(uid);
        } else {
            message.receiverId = targetId;
        }
        message.type = (int) number(body.get("type"));
        message.content = body.get("content");
        message.senderInfo = body.get("sender_info");
        message.extra = body.get("extra");
        message.createTime = System.currentTimeMillis();
        if (message.senderInfo != null) {
            USERS.put(uid, message.senderInfo);
        }
        if (conversationType == 1 && body.get("receive_info") != null) {
            USERS.put(targetId, body.get("receive_info"));
        }
        Set<Long> others = new LinkedHashSet<>(readers(message));
        others.remove(uid);
        post(message, "im.n.new_msg", others);
        return view(message, uid);
    }

    /**
     * Stores the message and pushes it as tp to the users in to, with the version of the conversation's message
     * before it (prev_msg_info), by which a reader sees whether it missed one.
     */
    private static void post(Message message, String tp, Collection<Long> to) {
        long previousVersion = 0;
        for (Message earlier : MESSAGES) {
            if (inConversation(earlier, message.ownerId, message.conversationType, target(message, message.ownerId))) {
                previousVersion = Math.max(previousVersion, earlier.versionId);
            }
        }
        MESSAGES.add(message);
        for (long reader : to) {
            Map<String, Object> msg = view(message, reader);
            msg.put("prev_msg_info", Map.of("version_id", previousVersion));
            push(reader, tp, Map.of("msg", msg));
        }
    }

    /** The conversation's target as reader sees it. */
    private static long target(Message message, long reader) {
        return message.conversationType == 2 ? message.groupId
                : message.ownerId == reader ? message.receiverId : message.ownerId;
    }

    private static void push(long uid, String type, Object bd) {
        BiConsumer<Long, String> target = pusher;
        if (target != null) {
            target.accept(uid, GSON.toJson(Map.of("ms", List.of(Map.of("tp", type, "bd", bd)))));
        }
    }

    /**
     * Up to PAGE messages of the conversation: above the cursor (oldest first) when newer, else below it (newest
     * first). A page filled up means the server holds more.
     */
    private static List<Map<String, Object>> page(long uid, Map<String, Object> body, long cursor, boolean newer) {
        int conversationType = (int) number(body.get("conversation_type"));
        long targetId = number(body.get("target_id"));
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = 0; i < MESSAGES.size(); i++) {
            Message message = MESSAGES.get(newer ? i : MESSAGES.size() - 1 - i);
            boolean side = newer ? message.versionId > cursor : message.versionId < cursor;
            if (side && inConversation(message, uid, conversationType, targetId)) {
                if (page.size() == PAGE) {
                    page.add(null);
                    break;
                }
                page.add(view(message, uid));
            }
        }
        return page;
    }

    private static Map<String, Object> listed(List<Map<String, Object>> page) {
        boolean more = !page.isEmpty() && page.get(page.size() - 1) == null;
        if (more) {
            page.remove(page.size() - 1);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msgs", page);
        data.put("has_more", more);
        return data;
    }

    private static Map<String, Object> status(Message message, long reader) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("conversation_type", message.conversationType);
        boolean last = true;
        for (Message other : MESSAGES) {
            if (other.versionId > message.versionId && inConversation(other, reader, message.conversationType,
                    message.conversationType == 2 ? message.groupId
                            : message.ownerId == reader ? message.receiverId : message.ownerId)) {
                last = false;
            }
        }
        map.put("is_last_msg", last);
        map.put("msg_id", message.msgId);
        map.put("version_id", message.statusVersion);
        map.put("create_time", message.createTime);
        map.put("withdraw_status", message.recallStatus);
        return map;
    }

    private static Map<String, Object> statuses(long uid, Map<String, Object> body) {
        int conversationType = (int) number(body.get("conversation_type"));
        long targetId = number(body.get("target_id"));
        long cursor = number(body.get("version_id"));
        List<Map<String, Object>> list = new ArrayList<>();
        boolean more = false;
        for (Message message : MESSAGES) {
            if (message.statusVersion > cursor && inConversation(message, uid, conversationType, targetId)) {
                if (list.size() == PAGE) {
                    more = true;
                    break;
                }
                list.add(status(message, uid));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msgs", list);
        data.put("has_more", more);
        return data;
    }

    private static Message find(long msgId) {
        for (Message message : MESSAGES) {
            if (message.msgId == msgId) {
                return message;
            }
        }
        return null;
    }

    private static Object delete(long uid, Map<String, Object> body) {
        Message message = find(number(body.get("msgid")));
        if (message == null || !inConversation(message, uid, (int) number(body.get("conv_type")), number(body.get("target_id")))) {
            return "message not found";
        }
        message.deletedFor.add(uid);
        return new LinkedHashMap<>();
    }

    private static Object recall(long uid, Map<String, Object> body) {
        int conversationType = (int) number(body.get("conversation_type"));
        long targetId = number(body.get("target_id"));
        Message message = find(number(body.get("msg_id")));
        if (message == null || !inConversation(message, uid, conversationType, targetId)) {
            return "message not found";
        }
        if (message.ownerId != uid) {
            return "only the sender can recall a message";
        }
        message.recallStatus = 1;
        message.recallTime = System.currentTimeMillis();
        message.statusVersion = nextVersion();
        for (long reader : readers(message)) {
            if (reader != uid) {
                Map<String, Object> bd = new LinkedHashMap<>();
                bd.put("conv_type", conversationType);
                bd.put("target_id", conversationType == 2 ? message.groupId : uid);
                push(reader, "im.n.msg_status", bd);
            }
        }
        return status(message, uid);
    }

    // ----- conversations -----

    private static Conversation state(long uid, int conversationType, long targetId) {
        return CONVERSATIONS.computeIfAbsent(uid + "/" + conversationType + "/" + targetId, k -> new Conversation());
    }

    /** The user's conversations as {type, target}: private peers written with, groups read. */
    private static List<long[]> conversationsOf(long uid) {
        Set<String> seen = new LinkedHashSet<>();
        List<long[]> keys = new ArrayList<>();
        for (Message message : MESSAGES) {
            boolean mine = message.conversationType == 2 ? readers(message).contains(uid)
                    : message.ownerId == uid || message.receiverId == uid;
            long target = target(message, uid);
            if (mine && seen.add(message.conversationType + "/" + target)
                    && !hidden(uid, message.conversationType, target)) {
                keys.add(new long[] {message.conversationType, target});
            }
        }
        return keys;
    }

    /** Deleted by the user and no message since. */
    private static boolean hidden(long uid, int conversationType, long targetId) {
        long deleted = state(uid, conversationType, targetId).deletedVersion;
        for (Message message : MESSAGES) {
            if (message.versionId > deleted && inConversation(message, uid, conversationType, targetId)) {
                return false;
            }
        }
        return deleted != 0;
    }

    private static long unread(long uid, int conversationType, long targetId) {
        long readVersion = state(uid, conversationType, targetId).readVersion;
        long count = 0;
        for (Message message : MESSAGES) {
            if (message.ownerId != uid && message.versionId > readVersion && inConversation(message, uid, conversationType, targetId)) {
                count++;
            }
        }
        return count;
    }

    /** The conversation as uid sees it; its version is the newest of its messages, their statuses and uid's state. */
    private static Map<String, Object> conversation(long uid, int conversationType, long targetId) {
        Conversation state = state(uid, conversationType, targetId);
        Message last = null;
        long version = state.version;
        for (Message message : MESSAGES) {
            if (inConversation(message, uid, conversationType, targetId)) {
                version = Math.max(version, Math.max(message.versionId, message.statusVersion));
                if (last == null || message.versionId > last.versionId) {
                    last = message;
                }
            }
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("conversation_type", conversationType);
        map.put("target_id", targetId);
        map.put("update_time", version);
        map.put("version_id", version);
        map.put("last_msgid", last == null ? 0 : last.msgId);
        map.put("last_msg_is_withdraw", last != null && last.recallStatus != 0);
        map.put("last_msg_status", 0);
        map.put("last_msg_type", last == null ? 0 : last.type);
        map.put("last_msg_sender", last == null ? 0 : last.ownerId);
        map.put("last_msg_sender_nick", last == null ? null : nick(USERS.getOrDefault(last.ownerId, last.senderInfo)));
        map.put("last_msg_content", last == null ? null : last.content);
        map.put("unread_count", unread(uid, conversationType, targetId));
        map.put("top_sign", state.topSign);
        map.put("undisturbed_sign", state.undisturbedSign);
        map.put("del_status", 0);
        if (conversationType == 2) {
            Group group = GROUPS.get(targetId);
            map.put("conversation_name", group == null ? null : group.name);
            map.put("conversation_portrait", group == null ? null : group.portrait);
        } else {
            Object user = USERS.get(targetId);
            map.put("conversation_name", nick(user));
            map.put("conversation_portrait", user instanceof Map ? ((Map<?, ?>) user).get("portrait") : null);
            map.put("target_user_info", user);
        }
        return map;
    }

    private static String nick(Object user) {
        return user instanceof Map ? (String) ((Map<?, ?>) user).get("nick") : null;
    }

    /** All the user's conversations: pinned first, each kind newest first. */
    private static List<Map<String, Object>> listOf(long uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (long[] key : conversationsOf(uid)) {
            list.add(conversation(uid, (int) key[0], key[1]));
        }
        list.sort(Comparator.comparing((Map<String, Object> c) -> -number(c.get("top_sign")))
                .thenComparing(c -> -number(c.get("version_id"))));
        return list;
    }

    private static boolean pinned(Map<String, Object> conversation) {
        return number(conversation.get("top_sign")) == 1;
    }

    /** A page below the cursors (0: from the newest), pinned and unpinned each below its own. */
    private static Map<String, Object> older(long uid, long topCursor, long cursor) {
        List<Map<String, Object>> page = new ArrayList<>();
        boolean more = false;
        for (Map<String, Object> conversation : listOf(uid)) {
            long below = pinned(conversation) ? topCursor : cursor;
            if (below == 0 || number(conversation.get("version_id")) < below) {
                if (page.size() == PAGE) {
                    more = true;
                    break;
                }
                page.add(conversation);
            }
        }
        return Map.of("conversations", page, "has_more", more);
    }

    /** Every conversation changed above the client's newest versions. */
    private static Map<String, Object> newer(long uid, long topVersion, long version) {
        List<Map<String, Object>> changed = new ArrayList<>();
        for (Map<String, Object> conversation : listOf(uid)) {
            if (number(conversation.get("version_id")) > (pinned(conversation) ? topVersion : version)) {
                changed.add(conversation);
            }
        }
        return Map.of("conversations", changed, "has_more", false);
    }

    private static Map<String, Object> withTargets(long uid, Object targetInfos) {
        List<Map<String, Object>> found = new ArrayList<>();
        if (targetInfos instanceof List) {
            for (Object info : (List<?>) targetInfos) {
                Map<?, ?> target = (Map<?, ?>) info;
                int conversationType = (int) number(target.get("conversation_type"));
                long targetId = number(target.get("target_id"));
                for (long[] key : conversationsOf(uid)) {
                    if (key[0] == conversationType && key[1] == targetId) {
                        found.add(conversation(uid, conversationType, targetId));
                    }
                }
            }
        }
        return Map.of("conversations", found, "has_more", false);
    }

    private static Object read(long uid, int conversationType, long targetId) {
        Conversation state = state(uid, conversationType, targetId);
        for (Message message : MESSAGES) {
            if (inConversation(message, uid, conversationType, targetId)) {
                state.readVersion = Math.max(state.readVersion, message.versionId);
            }
        }
        state.version = nextVersion();
        return new LinkedHashMap<>();
    }

    /** Removes the conversation's messages for the user; deleting also hides the conversation until a new one. */
    private static Object forget(long uid, int conversationType, long targetId, boolean delete) {
        if (targetId == 0 || (conversationType != 1 && conversationType != 2)) {
            return "invalid target";
        }
        for (Message message : MESSAGES) {
            if (inConversation(message, uid, conversationType, targetId)) {
                message.deletedFor.add(uid);
            }
        }
        Conversation state = state(uid, conversationType, targetId);
        state.version = nextVersion();
        if (delete) {
            state.deletedVersion = state.version;
        }
        return new LinkedHashMap<>();
    }

    /** Sets top_sign or undisturbed_sign (0 or 1) and answers the conversation. */
    private static Object sign(long uid, Map<String, Object> body, String name) {
        int conversationType = (int) number(body.get("conversation_type"));
        long targetId = number(body.get("target_id"));
        long value = number(body.get(name));
        if (value != 0 && value != 1) {
            return "invalid " + name;
        }
        Conversation state = state(uid, conversationType, targetId);
        if ("top_sign".equals(name)) {
            state.topSign = (int) value;
        } else {
            state.undisturbedSign = (int) value;
        }
        state.version = nextVersion();
        return conversation(uid, conversationType, targetId);
    }

    // ----- groups -----

    private static Map<String, Object> groupInfo(Group group) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("group_id", group.id);
        map.put("group_name", group.name);
        map.put("portrait", group.portrait);
        map.put("owner", group.owner);
        return map;
    }

    /** A tip message of the group from actor, pushed as tp to the users in to. */
    private static void groupEvent(Group group, long actor, String tp, String text, Collection<Long> to) {
        Message message = new Message();
        message.msgId = nextMsgId++;
        message.versionId = nextVersion();
        message.conversationType = 2;
        message.groupId = group.id;
        message.ownerId = actor;
        message.type = 30;
        message.content = Map.of("content", text);
        message.senderInfo = USERS.getOrDefault(actor, Map.of("uid", actor));
        message.createTime = System.currentTimeMillis();
        Set<Long> others = new LinkedHashSet<>(to);
        others.remove(actor);
        post(message, tp, others);
    }

    /** The same request_id gives the same group. */
    private static Object createGroup(long uid, Map<String, Object> body) {
        String requestId = String.valueOf(body.get("request_id"));
        Long existing = GROUP_REQUESTS.get(requestId);
        if (existing != null) {
            return groupInfo(GROUPS.get(existing));
        }
        if (uid == 0 || !(body.get("member_ids") instanceof List)) {
            return "invalid members";
        }
        Group group = new Group();
        group.id = nextGroupId++;
        group.name = (String) body.get("name");
        group.portrait = (String) body.get("portrait");
        group.owner = uid;
        Set<Long> members = new LinkedHashSet<>();
        members.add(uid);
        for (Object member : (List<?>) body.get("member_ids")) {
            members.add(number(member));
        }
        GROUPS.put(group.id, group);
        GROUP_READERS.put(group.id, members);
        GROUP_REQUESTS.put(requestId, group.id);
        groupEvent(group, uid, "im.n.create_group", uid + " created " + group.name, members);
        return groupInfo(group);
    }

    /** Join (the caller), quit (the caller), kickout (member_id, by the owner), dismiss (by the owner). */
    private static Object changeGroup(long uid, String key, long groupId, long memberId) {
        Group group = GROUPS.get(groupId);
        if (group == null) {
            return "no such group";
        }
        Set<Long> members = GROUP_READERS.get(groupId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("group_id", groupId);
        switch (key) {
            case "IMCENTER_MESSAGE_V2_JOIN_GROUP":
                members.add(uid);
                groupEvent(group, uid, "im.n.join_group", uid + " joined", members);
                return answer;
            case "IMCENTER_MESSAGE_V2_QUIT_GROUP":
                if (!members.contains(uid)) {
                    return "not a member";
                }
                groupEvent(group, uid, "im.n.quit_group", uid + " left", members);
                members.remove(uid);
                return answer;
            case "IMCENTER_MESSAGE_V2_KICKOUT_GROUP":
                if (group.owner != uid || !members.contains(memberId) || memberId == uid) {
                    return "only the owner removes a member";
                }
                groupEvent(group, uid, "im.n.kickout_group", memberId + " was removed", members);
                members.remove(memberId);
                answer.put("member_id", memberId);
                return answer;
            default:
                if (group.owner != uid) {
                    return "only the owner dismisses the group";
                }
                groupEvent(group, uid, "im.n.dismiss_group", "the group was dismissed", members);
                GROUPS.remove(groupId);
                members.clear();
                return answer;
        }
    }

    /** A page of members from the cursor (an offset), the owner's identity 1, the others' 0. */
    private static Object members(long groupId, Object cursor) {
        Group group = GROUPS.get(groupId);
        if (group == null) {
            return "no such group";
        }
        List<Long> all = new ArrayList<>(GROUP_READERS.get(groupId));
        int from = (int) number(cursor);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = from; i < all.size() && page.size() < PAGE; i++) {
            long member = all.get(i);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("user_info", USERS.getOrDefault(member, Map.of("uid", member)));
            entry.put("identity", member == group.owner ? 1 : 0);
            page.add(entry);
        }
        int next = from + page.size();
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        pageInfo.put("total", all.size());
        pageInfo.put("next_cursor", String.valueOf(next));
        pageInfo.put("has_more", next < all.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("page_info", pageInfo);
        data.put("members", page);
        return data;
    }

    /** POST/PUT stores the body as a file and answers its URL; GET <path>/<id> serves it. */
    private static void upload(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = ServiceInfoHandler.path("IMAGE_UPLOAD_IM");
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] file;
            synchronized (LOCK) {
                file = path.length() > base.length() + 1 ? FILES.get(number(path.substring(base.length() + 1))) : null;
            }
            if (file == null) {
                StandInServer.send(exchange, 404, "{\"dm_error\":404,\"error_msg\":\"no such file\"}");
                return;
            }
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            exchange.close();
            return;
        }
        byte[] file;
        try (InputStream in = exchange.getRequestBody()) {
            file = in.readAllBytes();
        }
        Map<String, Object> answer;
        if (file.length == 0) {
            answer = StandInServer.envelope(1, "empty file", null);
        } else {
            long id;
            synchronized (LOCK) {
                id = nextFileId++;
                FILES.put(id, file);
            }
            answer = StandInServer.envelope(0, "",
                    Map.of("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + base + "/" + id));
        }
        StandInServer.send(exchange, 200, GSON.toJson(answer));
    }
}
