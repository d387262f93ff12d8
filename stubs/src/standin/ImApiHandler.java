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
import java.util.Collections;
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

    private static final Object LOCK = new Object();
    private static final List<Message> MESSAGES = new ArrayList<>();
    private static final Map<Long, Set<Long>> GROUP_READERS = new HashMap<>();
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
                default:
                    data = new LinkedHashMap<>();
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (data instanceof String) {
            answer.put("dm_error", 1);
            answer.put("error_msg", data);
        } else {
            answer.put("dm_error", 0);
            answer.put("error_msg", "");
            answer.put("data", data);
        }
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
        long target = message.conversationType == 2 ? message.groupId
                : message.ownerId == reader ? message.receiverId : message.ownerId;
        map.put("target_id", target);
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
        long previousVersion = 0;
        for (Message earlier : MESSAGES) {
            if (inConversation(earlier, uid, conversationType, targetId)) {
                previousVersion = Math.max(previousVersion, earlier.versionId);
            }
        }
        MESSAGES.add(message);
        for (long reader : readers(message)) {
            if (reader != uid) {
                Map<String, Object> msg = view(message, reader);
                msg.put("prev_msg_info", Map.of("version_id", previousVersion));
                push(reader, "im.n.new_msg", Map.of("msg", msg));
            }
        }
        return view(message, uid);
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
        Map<String, Object> answer = new LinkedHashMap<>();
        if (file.length == 0) {
            answer.put("dm_error", 1);
            answer.put("error_msg", "empty file");
        } else {
            long id;
            synchronized (LOCK) {
                id = nextFileId++;
                FILES.put(id, file);
            }
            answer.put("dm_error", 0);
            answer.put("error_msg", "");
            answer.put("data", Map.of("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + base + "/" + id));
        }
        StandInServer.send(exchange, 200, GSON.toJson(answer));
    }
}
