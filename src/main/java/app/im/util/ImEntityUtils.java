/*
 * Converts instant-messaging data between JSON, database row entities and API entities, and builds
 * locally created messages and conversations for sending. Parsing methods turn row or JSON lists
 * into entities and drop entries that fail to parse or fail MessageValidator checks; conversion
 * methods go the other way for storage. The builders read the current user from IMManager and the
 * latest version ids from the ImRepository DAO, so they depend on both being available.
 * mapUserInfosByUid and mapMsgStatusByMessageId produce the lookup maps that
 * applyUserInfoAndStatus uses to enrich a message list in place.
 */
package app.im.util;

import android.util.Pair;

import com.google.gson.JsonElement;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterDataUtils;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;
import com.obronix.common.newimcomponent.db.table.UserInfoTableEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWAtContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;
import com.obronix.common.newimcomponent.net.model.NWVoiceContent;

import app.chat.db.dao.ImRepository;
import app.download.response.DownloadResponse;
import app.im.conversation.MessageTypeRegistry;
import im.sdk.facade.IMManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * IM 实体转换与业务解析工具集合
 * <p>
 * 统一处理消息/会话的 JSON 解析、数据库实体转换、以及派生模型的构建。
 */
public class ImEntityUtils {

    // ========== JSON 解析 ==========

    /**
     * 将数据库中的 ChatMsgTableEntity 解析为消息实体列表
     */
    public static <T extends NWChatMessageEntity<?>> List<T> parseChatMessages(List<ChatMsgTableEntity> msgTables, Class<T> entityType) {
        // A null or empty input yields a new empty mutable list rather than null, so callers can
        // add to the result; the other list converters below behave the same way.
        if (msgTables == null || msgTables.isEmpty()) {
            return new ArrayList<>();
        }

        final List<T> result = new ArrayList<>(msgTables.size());
        for (int i = 0; i < msgTables.size(); i++) {
            // Each row is re-parsed from its stored originDataString, not from its columns; rows
            // that give null are skipped, so the result can be shorter than the input.
            final T msg = NWChatMessageEntity.fromJson(msgTables.get(i).originDataString, entityType);
            if (msg != null) {
                result.add(msg);
            }
        }
        return result;
    }

    /**
     * Same as parseChatMessages but takes raw JSON strings; strings that parse to null are dropped
     * and input order is kept.
     */
    public static <T extends NWChatMessageEntity<?>> List<T> parseChatMessageJsons(List<String> jsonList, Class<T> entityType) {
        if (jsonList == null || jsonList.isEmpty()) {
            return new ArrayList<>();
        }

        final List<T> result = new ArrayList<>(jsonList.size());
        for (int i = 0; i < jsonList.size(); i++) {
            final T msg = NWChatMessageEntity.fromJson(jsonList.get(i), entityType);
            if (msg != null) {
                result.add(msg);
            }
        }
        return result;
    }

    /**
     * JSON strings are parsed into conversation entities in input order, and the entries that are
     * kept stay in that order.
     */
    public static <T extends NWConversationEntity<?, ?>> List<T> parseConversationJsons(List<String> jsonList, Class<T> entityType) {
        if (jsonList == null || jsonList.isEmpty()) {
            return new ArrayList<>();
        }

        final List<T> result = new ArrayList<>(jsonList.size());
        for (int i = 0; i < jsonList.size(); i++) {
            final T conv = NWConversationEntity.fromJson(jsonList.get(i), entityType);
            // Only entries that pass isValidConversation are kept.
            if (MessageValidator.isValidConversation(conv)) {
                result.add(conv);
            }
        }
        return result;
    }

    /**
     * Each JsonElement is serialized back to a string with toString and then parsed and validated
     * exactly as parseConversationJsons does.
     */
    public static <T extends NWConversationEntity<?, ?>> List<T> parseConversationElements(List<JsonElement> jsonList, Class<T> entityType) {
        if (jsonList == null || jsonList.isEmpty()) {
            return new ArrayList<>();
        }

        final List<T> result = new ArrayList<>(jsonList.size());
        for (int i = 0; i < jsonList.size(); i++) {
            final T conv = NWConversationEntity.fromJson(jsonList.get(i).toString(), entityType);
            if (MessageValidator.isValidConversation(conv)) {
                result.add(conv);
            }
        }
        return result;
    }


    // ========== 对象转换 ==========

    /**
     * 按创建时间升序排序消息
     */
    public static <T extends NWChatMessageEntity<?>> void sortMessagesByTime(List<T> messages) {
        // Sorts in place by ascending createTime; Collections.sort is stable, so messages with
        // equal createTime keep their input order. For createTime values 5 and 3 the difference is
        // 2, which returns 1 and puts the 3 first.
        Collections.sort(messages, (l, r) -> {
            final long diff = l.createTime - r.createTime;
            if (diff > 0) return 1;
            if (diff < 0) return -1;
            return 0;
        });
    }

    /**
     * Same ordering as sortMessagesByTime, applied to raw table rows before they are parsed.
     */
    public static void sortChatMsgTablesByTime(List<ChatMsgTableEntity> messages) {
        Collections.sort(messages, (l, r) -> {
            final long diff = l.createTime - r.createTime;
            if (diff > 0) return 1;
            if (diff < 0) return -1;
            return 0;
        });
    }

    /**
     * 将 JSON 列表转为 ConversationTableEntity 列表
     */
    public static List<ConversationTableEntity> toConversationTables(List<JsonElement> jsonList) {
        if (jsonList == null || jsonList.isEmpty()) {
            return new ArrayList<>();
        }

        final List<ConversationTableEntity> result = new ArrayList<>(jsonList.size());
        for (int i = 0; i < jsonList.size(); i++) {
            // Rows are built straight from each JsonElement; only those passing
            // isValidConversationEntity are kept.
            final ConversationTableEntity table = ConversationTableEntity.fromJson(jsonList.get(i));
            if (MessageValidator.isValidConversationEntity(table)) {
                result.add(table);
            }
        }
        return result;
    }

    /**
     * 将会话实体列表转为 ConversationTableEntity 列表
     */
    public static <T extends NWConversationEntity<?, ?>> List<ConversationTableEntity> toConversationTablesFromItems(List<T> conversations) {
        if (conversations == null || conversations.isEmpty()) {
            return new ArrayList<>();
        }

        // Unlike toConversationTables, nothing is filtered here: every item yields exactly one
        // row, in the same order.
        final List<ConversationTableEntity> result = new ArrayList<>(conversations.size());
        for (int i = 0; i < conversations.size(); i++) {
            result.add(ConversationTableEntity.fromConversationItem(conversations.get(i)));
        }
        return result;
    }

    /**
     * 解析单条会话数据
     *
     * @param json 会话 JSON
     * @return 会话实体；JSON 为空时返回 null
     */
    public static <T extends NWConversationEntity<?, ?>> T parseConversation(String json, Class<T> entityClass) {
        // Null and empty strings short-circuit to null; any other string goes to fromJson, whose
        // result can also be null, so callers must check.
        if (json == null || json.isEmpty()) {
            return null;
        }

        return NWConversationEntity.fromJson(json, entityClass);
    }

    /**
     * Returns a new mutable one-element list; a null conversation is added as is, giving a list of
     * size one that holds null.
     */
    public static <T extends NWConversationEntity<?, ?>> List<T> wrapConversationInList(T conversation) {
        final List<T> list = new ArrayList<>();
        list.add(conversation);
        return list;
    }

    /**
     * Builds message rows directly from JSON, keeping only those that pass isValidChatMsg, in
     * input order.
     */
    public static List<ChatMsgTableEntity> toChatMsgTables(List<JsonElement> jsonList) {
        if (jsonList == null || jsonList.isEmpty()) {
            return new ArrayList<>();
        }

        final List<ChatMsgTableEntity> result = new ArrayList<>(jsonList.size());
        for (int i = 0; i < jsonList.size(); i++) {
            final ChatMsgTableEntity table = ChatMsgTableEntity.fromJson(jsonList.get(i));
            if (MessageValidator.isValidChatMsg(table)) {
                result.add(table);
            }
        }
        return result;
    }

    // ========== 业务解析 / 派生模型 ==========

    public static <T extends NWChatMessageEntity<?>> Pair<List<Long>, List<Long>> extractUserAndMessageIds(List<T> messages) {
        // Returns (userIds, messageIds): messageIds has one entry per message, duplicates
        // included, while userIds holds each sender uid once, in order of first appearance.
        // Messages with null userInfo add only their messageId. Example: message ids 10, 11, 12
        // from senders 7, 7, 9 give userIds [7, 9] and messageIds [10, 11, 12].
        final List<Long> userIds = new ArrayList<>();
        final List<Long> messageIds = new ArrayList<>();
        if (messages.isEmpty()) {
            return new Pair<>(userIds, messageIds);
        }

        for (T message : messages) {
            messageIds.add(message.messageId);
            if (message.userInfo != null) {
                // The sender uid is read by re-parsing the message's userInfo as
                // NWDefaultUserInfoEntity, whatever class userInfo actually has.
                final NWDefaultUserInfoEntity user =
                        (NWDefaultUserInfoEntity) NWImBaseUserInfoEntity.fromJsonUserInfo(message, NWDefaultUserInfoEntity.class);
                // List.contains is a linear scan, so deduplication cost grows with the number of
                // distinct senders.
                if (!userIds.contains(user.uid)) {
                    userIds.add(user.uid);
                }
            }
        }

        return new Pair<>(userIds, messageIds);
    }

    /**
     * Creates an outgoing message held only on this device: messageId is 0, isLocal is true,
     * status is 2 and the sender is the current IMManager user. versionId is the latest message
     * version stored for this target and conversation type; when the DAO returns 0 it falls back
     * to the current time, so versionId then equals createTime. If reflection cannot create
     * messageClass, the exception is printed and null is returned.
     */
    public static <T extends NWChatMessageEntity<?>, C extends BaseMessageContent> T buildLocalMessage(Class<T> messageClass, C content, int contentType, int conversationType, long targetId, long clientSeq) {
        final long userId = IMManager.getInstance().getUserId();
        final long currentTime = System.currentTimeMillis();
        long maxVersionId = ImRepository.getInstance().getDao().getMsgVersionId(userId, targetId, conversationType);
        if (maxVersionId == 0) {
            maxVersionId = currentTime;
        }

        NWChatMessageEntity message = null;
        try {
            message = messageClass.newInstance();
            message.contentType = contentType;
            message.conversationType = conversationType;
            message.extra = null;
            message.createTime = currentTime;
            message.messageId = 0;
            message.versionId = maxVersionId;
            message.isSender = true;
            message.ownerId = IMManager.getInstance().getUserId();
            message.sequenceId = clientSeq;
            // buildMessage fills the same fields but sets status to 0 here instead of 2.
            message.status = 2;
            message.targetId = targetId;
            message.updateTime = currentTime;
            message.content = content;
            message.isLocal = true;
            // The message carries the current user object from IMManager as its userInfo.
            message.userInfo = IMManager.getInstance().getUser();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return (T) message;
    }

    /**
     * A null conversation yields an empty ConversationTableEntity instead of null, so callers
     * always get a row object.
     */
    public static <T extends NWConversationEntity<?, ?>> ConversationTableEntity toConversationTable(T conversation) {
        if (conversation == null) {
            return new ConversationTableEntity();
        }
        return ConversationTableEntity.fromConversationItem(conversation);
    }

    /**
     * optLong and optInt return 0 for missing keys, so a body without target_id only matches
     * targetId 0, and one without conversation_type only matches type 0. Example: targetId 42,
     * type 1 and body {"target_id":42,"conversation_type":1} give true.
     */
    public static boolean isSameConversation(long targetId, int conversationType, JSONObject body) {
        if (body == null) {
            return false;
        }
        final long bodyTargetId = body.optLong("target_id");
        final int bodyConversationType = body.optInt("conversation_type");
        return targetId == bodyTargetId && conversationType == bodyConversationType;
    }

    /**
     * Produces the conversation entry to show after the current user sends message. If a row
     * already exists it is re-parsed and its last-message fields, unread count and delete status
     * are overwritten; otherwise a new instance is created that also takes name and portrait from
     * targetUser. Both branches take versionId from getVersionId(userId, 0), falling back to the
     * current time when that returns 0.
     */
    public static <T extends NWConversationEntity<?, ?>, C extends NWChatMessageEntity> T buildConversationFromMessage(Class<T> conversationClass, C message, NWImSimpleUserEntity currentUser, NWImSimpleUserEntity targetUser) {
        final long userId = IMManager.getInstance().getUserId();
        NWConversationEntity conversation = null;
        try {
            final ConversationTableEntity table = ImRepository.getInstance().getDao().getConversation(userId, message.targetId, message.conversationType);
            if (table != null) {
                // parseConversation returns null for an empty stored string; the field write that
                // follows then throws NullPointerException, which the catch below absorbs, and
                // null is returned.
                conversation = parseConversation(table.originDataString, conversationClass);
                // The version comes from getVersionId with 0, not from the
                // message's versionId. A result of 0 falls back to the current time.
                long maxVersionId = ImRepository.getInstance().getDao().getVersionId(userId, 0);
                final long currentTime = System.currentTimeMillis();
                if (maxVersionId == 0) {
                    maxVersionId = currentTime;
                }
                conversation.versionId = maxVersionId;
                conversation.updateTime = System.currentTimeMillis();
                conversation.delStatus = 0;
                conversation.unreadCount = 0;
                conversation.lastMsgId = message.messageId;
                conversation.lastMsgContentType = message.contentType;
                conversation.lasMsgContent = message.content;
                // The sender comes from the currentUser argument, not from message.ownerId, so
                // currentUser must be non-null for this branch to finish.
                conversation.lastMsgSenderId = currentUser.uid;
                conversation.lastMsgNickName = currentUser.nick;
                conversation.isLastMsgLocal = true;
                conversation.lastMsgStatus = 2;
                conversation.lastMsgRecalled = message.recallStatus != 0;
            } else {
                // Needs an accessible no-arg constructor on conversationClass; on failure the
                // reflection exception is printed and null is returned.
                conversation = conversationClass.newInstance();
                conversation.targetId = message.targetId;
                conversation.conversationType = message.conversationType;
                conversation.updateTime = System.currentTimeMillis();
                conversation.delStatus = 0;
                conversation.unreadCount = 0;
                conversation.lastMsgId = message.messageId;
                conversation.lastMsgContentType = message.contentType;
                conversation.lasMsgContent = message.content;
                conversation.lastMsgSenderId = currentUser.uid;
                conversation.lastMsgNickName = currentUser.nick;
                conversation.isLastMsgLocal = true;
                conversation.lastMsgStatus = 2;
                conversation.lastMsgRecalled = message.recallStatus != 0;
                long maxVersionId = ImRepository.getInstance().getDao().getVersionId(userId, 0);
                final long currentTime = System.currentTimeMillis();
                if (maxVersionId == 0) {
                    maxVersionId = currentTime;
                }
                conversation.versionId = maxVersionId;
                // targetUser may be null; name and portrait are then left null instead of
                // throwing.
                conversation.conversationName = targetUser != null ? targetUser.nick : null;
                conversation.conversationPortrait = targetUser != null ? targetUser.portrait : null;
                conversation.topSign = 0;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return (T) conversation;
    }

    /**
     * Returns the smallest versionId in the list, or defaultValue when the list is empty. Example:
     * versions 7, 3, 9 give 3.
     */
    public static <T extends NWChatMessageEntity<?>> long minVersionId(List<T> messages, long defaultValue) {
        if (messages.isEmpty()) {
            return defaultValue;
        }

        long min = Long.MAX_VALUE;
        for (T message : messages) {
            if (message.versionId < min) {
                min = message.versionId;
            }
        }
        return min;
    }

    /**
     * Returns a new mutable single-element list; a null user is added as is.
     */
    public static <T extends NWImBaseUserInfoEntity> List<T> wrapUserInfoInList(T user) {
        final List<T> result = new ArrayList<>();
        result.add(user);
        return result;
    }

    /**
     * Keys rows by uid; when two rows share a uid, the later one in the list replaces the earlier.
     * An empty list gives an empty map.
     */
    public static ConcurrentHashMap<Long, UserInfoTableEntity> mapUserInfosByUid(List<UserInfoTableEntity> users) {
        final ConcurrentHashMap<Long, UserInfoTableEntity> map = new ConcurrentHashMap<>();
        if (users.isEmpty()) {
            return map;
        }
        for (UserInfoTableEntity user : users) {
            map.put(user.uid, user);
        }
        return map;
    }

    /**
     * Refreshes a conversation from its newest stored message. Messages are looked up by targetId,
     * while the conversation row is looked up by conversationUid, and the two ids can differ. With
     * no messages the call delegates to rebuildConversation, which clears and saves the
     * last-message fields; with messages but no conversation row it returns null. Unlike
     * rebuildConversation, this path saves nothing.
     */
    public static <T extends NWConversationEntity<?, ?>, C extends NWChatMessageEntity> T loadConversationWithLastMsg(Class<T> conversationClass, long targetId, long conversationUid, int conversationType) {
        final long userId = IMManager.getInstance().getUserId();

        final List<ChatMsgTableEntity> msgList = ImRepository.getInstance().getDao().getChatMsgsByUid(targetId);
        if (msgList.isEmpty() || msgList.size() <= 0) {
            return rebuildConversation(conversationClass,conversationUid,conversationType);
        }

        final ConversationTableEntity conversationDb = ImRepository.getInstance().getDao().getConversation(userId, conversationUid, conversationType);
        if (conversationDb == null) {
            return null;
        }

        // The first row returned by getChatMsgsByUid is taken as the last message.
        final ChatMsgTableEntity lastMsgDb = msgList.get(0);
        // The status row for that message decides lastMsgRecalled below, and it may be null.
        final MsgStatusTableEntity status = ImRepository.getInstance().getDao().getMsgStatus(lastMsgDb.messageId);
        // Parsed as the base NWChatMessageEntity class, since only fields common to all messages
        // are copied.
        final NWChatMessageEntity lastMsg = NWChatMessageEntity.fromJson(lastMsgDb.originDataString, NWChatMessageEntity.class);
        final NWConversationEntity conversation = parseConversation(conversationDb.originDataString,conversationClass);
        conversation.delStatus = 0;
        conversation.unreadCount = 0;
        conversation.lastMsgId = lastMsg.messageId;
        conversation.lastMsgContentType = lastMsg.contentType;
        conversation.lasMsgContent = lastMsg.content;
        // Recalled is true when a status row exists for that message with a nonzero
        // recallStatus value.
        conversation.lastMsgRecalled = status != null && status.recallStatus != 0;

        // The sender is looked up by the message's ownerId; if no user row exists, lastMsgSenderId
        // and lastMsgNickName keep the values from the stored conversation JSON.
        final UserInfoTableEntity userInfoDb = ImRepository.getInstance().getDao().getUserInfo(lastMsg.ownerId);
        if (userInfoDb != null) {
            conversation.lastMsgSenderId = userInfoDb.uid;
            conversation.lastMsgNickName = userInfoDb.nick;
        }

        conversation.isLastMsgLocal = lastMsg.isLocal;
        conversation.lastMsgStatus = lastMsg.status;
        return (T) conversation;
    }

    /**
     * 清空已有会话的最后一条消息信息并保存；会话不存在时返回 null.
     */
    public static <T extends NWConversationEntity<?, ?>, C extends NWChatMessageEntity> T rebuildConversation(Class<T> conversationClass, long targetId, int conversationType) {
        // Returns the cleared conversation after saving it; it returns null when no row exists for
        // this user, target and type, or when any exception is caught and logged.
        long userId = IMManager.getInstance().getUserId();

        try {
            final ConversationTableEntity conversationDb = ImRepository.getInstance().getDao().getConversation(userId, targetId, conversationType);
            if (conversationDb != null) {
                final NWConversationEntity conversation = parseConversation(conversationDb.originDataString,conversationClass);
                if (conversation.lasMsgContent != null) {
                    // Replaces the last content with a fresh instance of the same class made by
                    // its no-arg constructor, so the content class is kept but its fields are
                    // reset; a class without such a constructor throws into the catch.
                    conversation.lasMsgContent = (BaseMessageContent) conversation.lasMsgContent.getClass().newInstance();
                }
                conversation.lastMsgNickName = null;
                conversation.lastMsgSenderId = 0;
                conversation.lastMsgId = 0;
                conversation.unreadCount = 0;
                conversation.lastMsgRecalled = false;
                final ConversationTableEntity table = ConversationTableEntity.fromConversationItem(conversation);
                // Saving happens before the return, so the stored row and the returned entity hold
                // the same values.
                ImRepository.getInstance().getDao().saveConversation(table);
                return (T) conversation;
            }
        } catch (Exception e) {
            IKLog.e("NWIMSDK", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public static <T extends NWChatMessageEntity<?>> T createMessageWithContent(Class<T> messageClass, String content, int contentType, int conversationType, long targetId, long clientSeq) {
        // The content class comes from MessageTypeRegistry; if creation fails the value is null
        // and the message is built with null content.
        BaseMessageContent baseMessageContent = newContentInstance(contentType);
        if (baseMessageContent != null) {
            baseMessageContent.content = content;
        }
        // Only a Flutter wrapper with contentType 1 gets the extra wrapping; other wrapper types
        // keep just the plain content field.
        if (baseMessageContent instanceof NwFlutterContentWrapper) {
            // 文本消息
            if (contentType == 1) {
                ImFlutterDataUtils.wrapFlutterTextContent((NwFlutterContentWrapper) baseMessageContent, content);
            }
        }
        return buildLocalMessage(messageClass, baseMessageContent, contentType, conversationType, targetId, clientSeq);
    }

    /**
     * Looks up the content class for contentType in MessageTypeRegistry; unregistered types fall
     * back to BaseMessageContent. Reflection failures are printed and give null. The cast to T is
     * unchecked, so a mismatched caller type fails only where the result is used.
     */
    public static <T extends BaseMessageContent> T newContentInstance(int contentType) {
        Class clazz = MessageTypeRegistry.getInstance().lookup(contentType);
        if (clazz == null) {
            clazz = BaseMessageContent.class;
        }

        try {
            return (T) clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the same fields as buildLocalMessage, including the version fallback to the current
     * time, but sets status to 0 instead of 2; a field added to one usually needs adding to the
     * other.
     */
    public static <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> T buildMessage(Class<T> messageClass, C content, int contentType, int conversationType, long targetId, long clientSeq) {
        final long userId = IMManager.getInstance().getUserId();
        final long currentTime = System.currentTimeMillis();
        long maxVersionId = ImRepository.getInstance().getDao().getMsgVersionId(userId, targetId, conversationType);
        if (maxVersionId == 0) {
            maxVersionId = currentTime;
        }

        NWChatMessageEntity message = null;
        try {
            message = messageClass.newInstance();
            message.contentType = contentType;
            message.conversationType = conversationType;
            message.extra = null;
            message.createTime = currentTime;
            message.messageId = 0;
            message.versionId = maxVersionId;
            message.isSender = true;
            message.ownerId = IMManager.getInstance().getUserId();
            message.sequenceId = clientSeq;
            message.status = 0;
            message.targetId = targetId;
            message.updateTime = currentTime;
            message.content = content;
            message.userInfo = IMManager.getInstance().getUser();
            message.isLocal = true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return (T) message;
    }

    /**
     * The thumbnail URL goes into the shared content field; for NWImageContent the original URL
     * goes into extend along with width and height. Flutter wrapping applies only for contentType
     * 2.
     */
    public static <T extends NWChatMessageEntity<?>> T createImageMessage(Class<T> messageClass, String thumbUrl, String originUrl, int width, int height, int contentType, int conversationType, long targetId, long clientSeq) {
        BaseMessageContent baseMessageContent = newContentInstance(contentType);
        if (baseMessageContent != null) {
            baseMessageContent.content = thumbUrl;
            if (baseMessageContent instanceof NWImageContent) {
                ((NWImageContent) baseMessageContent).extend = originUrl;
                ((NWImageContent) baseMessageContent).width = width;
                ((NWImageContent) baseMessageContent).height = height;
            }
            if (baseMessageContent instanceof NwFlutterContentWrapper) {
                // 图片消息
                if (contentType == 2) {
                    ImFlutterDataUtils.wrapFlutterImageContent((NwFlutterContentWrapper) baseMessageContent, thumbUrl, width, height, originUrl);
                }
            }
        }

        return buildLocalMessage(messageClass, baseMessageContent, contentType, conversationType, targetId, clientSeq);
    }

    /**
     * The voice URL becomes the content; for NWVoiceContent the duration is copied and
     * voiceWaveMd5 goes into extend. Flutter wrapping applies only for contentType 3.
     */
    public static <T extends NWChatMessageEntity<?>> T createVoiceMessage(Class<T> messageClass, String voiceUrl, double duration, String voiceWaveMd5, int contentType, int conversationType, long targetId, long clientSeq) {
        BaseMessageContent baseMessageContent = newContentInstance(contentType);
        if (baseMessageContent != null) {
            baseMessageContent.content = voiceUrl;
            if (baseMessageContent instanceof NWVoiceContent) {
                ((NWVoiceContent) baseMessageContent).duration = duration;
                ((NWVoiceContent) baseMessageContent).extend = voiceWaveMd5;
            }
            if (baseMessageContent instanceof NwFlutterContentWrapper) {
                // 语音消息
                if (contentType == 3) {
                    ImFlutterDataUtils.wrapFlutterVoiceContent((NwFlutterContentWrapper) baseMessageContent, voiceUrl, duration, voiceWaveMd5);
                }
            }
        }
        return buildLocalMessage(messageClass, baseMessageContent, contentType, conversationType, targetId, clientSeq);
    }

    /**
     * For NWAtContent the atUsers list is stored by reference and extend becomes its type field,
     * so later changes the caller makes to atUsers show in the message. Flutter wrapping applies
     * only for contentType 35.
     */
    public static <T extends NWChatMessageEntity<?>> T createAtMessage(Class<T> messageClass, String content, List<NWImBaseUserInfoEntity> atUsers, int contentType, int conversationType, int extend, long targetId, long clientSeq) {
        BaseMessageContent baseMessageContent = newContentInstance(contentType);
        if (baseMessageContent != null) {
            baseMessageContent.content = content;
            if (baseMessageContent instanceof NWAtContent) {
                ((NWAtContent) baseMessageContent).users = atUsers;
                ((NWAtContent) baseMessageContent).type = extend;
            }
            if (baseMessageContent instanceof NwFlutterContentWrapper) {
                // @ 消息
                if (contentType == 35) {
                    ImFlutterDataUtils.wrapFlutterAtContent((NwFlutterContentWrapper) baseMessageContent, content, atUsers, extend);
                }
            }
        }
        return buildLocalMessage(messageClass, baseMessageContent, contentType, conversationType, targetId, clientSeq);
    }

    /**
     * Returns (top, normal): the smallest versionId among conversations with topSign 1 and among
     * those with topSign 0; other topSign values are ignored. A side with no entries takes its
     * default. Example: top versions 50 and 30 plus a normal 80 give (30, 80); a list holding only
     * normal conversations gives defaultTop and the normal minimum.
     */
    public static <T extends NWConversationEntity<?, ?>> Pair<Long, Long> getConversationVersionBounds(List<T> list, long defaultTop, long defaultNormal) {
        if (list.isEmpty()) {
            return new Pair<>(defaultTop, defaultNormal);
        }

        long topSuccess = Long.MAX_VALUE;
        long normalMin = Long.MAX_VALUE;
        for (T conversation : list) {
            switch (conversation.topSign) {
                case 0:
                    if (conversation.versionId < normalMin) {
                        normalMin = conversation.versionId;
                    }
                    break;
                case 1:
                    if (conversation.versionId < topSuccess) {
                        topSuccess = conversation.versionId;
                    }
                    break;
                default:
                    break;
            }
        }

        // Long.MAX_VALUE marks that no entry was seen, so a real versionId equal to Long.MAX_VALUE
        // also falls back to the default.
        final long topResult = topSuccess != Long.MAX_VALUE ? topSuccess : defaultTop;
        final long normalResult = normalMin != Long.MAX_VALUE ? normalMin : defaultNormal;
        return new Pair<>(topResult, normalResult);
    }

    /**
     * Strict comparison: equal values return false.
     */
    public static boolean isLessThan(long versionId, long bound) {
        return versionId < bound;
    }

    /**
     * A null user gives an empty UserInfoTableEntity rather than null.
     */
    public static <T extends NWImBaseUserInfoEntity> UserInfoTableEntity toUserInfoTable(T user) {
        if (user == null) {
            return new UserInfoTableEntity();
        }
        return UserInfoTableEntity.fromUserInfoEntity(user);
    }

    /**
     * Modifies each message in place and returns the same list. A sender found by uid is replaced
     * by the stored user row re-parsed into the same class as the current userInfo; a status row
     * keyed by messageId supplies recallStatus, and recallTime takes that row's createTime. A null
     * or empty map skips its step.
     */
    public static <T extends NWChatMessageEntity<?>> List<T> applyUserInfoAndStatus(ConcurrentHashMap<Long, UserInfoTableEntity> userInfos, ConcurrentHashMap<Long, MsgStatusTableEntity> statusMap, List<T> messages) {
        for (NWChatMessageEntity message : messages) {
            // 设置发消息用户信息.
            if (message.userInfo != null && userInfos != null && !userInfos.isEmpty()) {
                final NWDefaultUserInfoEntity userInfo = (NWDefaultUserInfoEntity) NWImBaseUserInfoEntity.fromJsonUserInfo(message, NWDefaultUserInfoEntity.class);
                final UserInfoTableEntity table = userInfos.get(userInfo.uid);
                // The uid is checked again against the row itself, so a map entry stored under a
                // different key than its own uid is not applied.
                if (table != null && userInfo.uid == table.uid) {
                    message.userInfo = NWImBaseUserInfoEntity.fromJsonToObj(table.originDataString, message.userInfo.getClass());
                }
            }

            // 设置消息状态.
            if (statusMap != null && !statusMap.isEmpty()) {
                final MsgStatusTableEntity statusTable = statusMap.get(message.messageId);
                if (statusTable != null) {
                    message.recallStatus = statusTable.recallStatus;
                    message.recallTime = statusTable.createTime;
                }
            }
        }
        return messages;
    }

    public static <T extends NWChatMessageEntity<?>> T parseResponseData(DownloadResponse<T> response, Class<T> messageClass) {
        // getInfoBody holds the response JSON, and the message sits under "data". A missing "data"
        // or bad JSON is logged, and null is returned.
        final String json = response.getInfoBody();
        try {
            final JSONObject jsonObject = new JSONObject(json);
            final T message = NWChatMessageEntity.fromJson(jsonObject.optJSONObject("data").toString(), messageClass);
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            IKLog.e("NWIMSDK", e.getMessage());
            return null;
        }
    }

    /**
     * Converts status entities into rows tagged with conversationId, keeping only those passing
     * isValidMsgStatus; null or empty input gives an empty list.
     */
    public static List<MsgStatusTableEntity> toMsgStatusTables(List<NWMsgStatusEntity> entities, long conversationId) {
        if (entities != null && !entities.isEmpty()) {
            final List<MsgStatusTableEntity> result = new ArrayList<>(entities.size());
            for (int i = 0; i < entities.size(); i++) {
                final MsgStatusTableEntity table = MsgStatusTableEntity.fromNWMsgStatusEntity(entities.get(i), conversationId);
                if (MessageValidator.isValidMsgStatus(table)) {
                    result.add(table);
                }
            }
            return result;
        }
        return new ArrayList<>();
    }

    /**
     * Keys rows by messageId; a later row with the same messageId replaces the earlier one, and an
     * empty list gives an empty map.
     */
    public static ConcurrentHashMap<Long, MsgStatusTableEntity> mapMsgStatusByMessageId(List<MsgStatusTableEntity> list) {
        final ConcurrentHashMap<Long, MsgStatusTableEntity> results = new ConcurrentHashMap<>();
        if (list.isEmpty()) {
            return results;
        }
        for (MsgStatusTableEntity status : list) {
            results.put(status.messageId, status);
        }
        return results;
    }
}
