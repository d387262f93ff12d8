package app.im.conversation;

import android.util.Pair;

import com.google.gson.JsonElement;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ConversationListListener;
import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.listener.ConversationTopStatusListener;
import com.obronix.common.newimcomponent.api.listener.ConversationsNotificationListener;
import com.obronix.common.newimcomponent.api.listener.GetConversationsWithTargetIdsListener;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.listener.MessageDraftListener;
import com.obronix.common.newimcomponent.api.listener.OnClearAllUnreadListener;
import com.obronix.common.newimcomponent.api.listener.OnNewConversationListener;
import com.obronix.common.newimcomponent.api.listener.TotalUnreadCountChangeListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationTargetInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.NWRspDeleteConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspTotalUnReadCountEntity;
import com.obronix.common.newimcomponent.api.model.request.NWClearDraftRequest;
import com.obronix.common.newimcomponent.api.model.request.NWConversationListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWConversationTopStatusRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteConversationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetConversationWithTargetIdRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSaveDraftRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSetConversationNotificationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.net.ConversationNetHelper;
import com.obronix.common.newimcomponent.net.model.TargetInfo;

import app.chat.db.dao.ImRepository;
import app.download.response.DownloadResponse;
import app.im.util.ImEntityUtils;
import app.im.util.MessageValidator;
import im.connection.LongConnectionManager;
import im.sdk.facade.IMManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The conversation list: the stored conversations of the logged-in user, kept in step with the
 * server (first screen, older pages, and the conversations changed since the newest stored ones,
 * fetched after each IM push and each send), with what the chat pages send, delete and recall, and
 * the conversation API. Listeners are called on the main thread.
 */
public class ConversationManager {
    private static final String TAG = "NWIMSDK";

    /** The pushes after which the conversations changed on the server are fetched. */
    private static final Set<String> SYNC_TYPES = new HashSet<>(Arrays.asList(
            "im.n.new_msg",
            "im.n.create_group",
            "im.n.dismiss_group",
            "im.n.join_group",
            "im.n.quit_group",
            "im.n.kickout_group",
            "im.n.msg_status"
    ));

    /**
     * The conversation class the caller gave (list requests and listener registrations); stored
     * conversations are read and written as it, so the fields of the caller's class survive local
     * updates.
     */
    @SuppressWarnings("rawtypes")
    private volatile Class conversationClass = NWConversationEntity.class;
    @SuppressWarnings("rawtypes")
    private final List<OnNewConversationListener> conversationListeners = new CopyOnWriteArrayList<>();
    @SuppressWarnings("rawtypes")
    private volatile ConversationPropertyUpdateListener propertyUpdateListener;
    private final List<TotalUnreadCountChangeListener> totalUnreadListeners = new CopyOnWriteArrayList<>();
    /** The extra of the last list request; the fetches of changed conversations send it again. */
    private volatile Object extra;
    /**
     * Cursor of the older pages: the lowest versions shown so far of pinned (first) and unpinned
     * (second) conversations, 0 where none was shown.
     */
    private Pair<Long, Long> oldestVersions = Pair.create(0L, 0L);
    private boolean hasMoreHistory = true;
    /** 1 idle, 2 fetching the changed conversations, 3 one more fetch wanted after it. */
    private int syncState = 1;

    /**
     * Marks the conversation read on the server, then clears its stored unread count. A null
     * listener is not told.
     */
    public <T extends NWRspMarkConversationReadEntity<?>> void markConversationRead(
            NWMarkConversationReadRequest request, Class<T> clazz, CommonListener<T> listener) {
        final long userId = IMManager.getInstance().getUserId();
        ConversationNetHelper.markConversationRead(request, clazz).subscribe(response -> {
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onFailed(response.getCode(), response.getErrorMessage());
                }
                return;
            }
            ImRepository.getInstance().clearUnread(userId, request.targetId, request.conversationType);
            if (listener != null) {
                listener.onSuccess(response.getData());
            }
            notifyPropertyUpdate(userId, request.targetId, request.conversationType, conversation -> {
                conversation.unreadCount = 0;
                conversation.remindInfo = null;
            });
            notifyTotalUnreadCount();
        }, error -> {
            if (listener != null) {
                listener.onFailed(-1000, error.getMessage());
            }
        });
    }

    /**
     * Shows a message being sent as the conversation's last message (the conversation is created
     * when it is not stored yet).
     */
    public <T extends NWChatMessageEntity<?>> void updateSendingConversation(
            T entity, NWImSimpleUserEntity sender, NWImSimpleUserEntity receiver) {
        saveWithLastMessage(entity, sender, receiver, 1);
    }

    /**
     * Shows the last message of the conversation as failed.
     */
    public <T extends NWChatMessageEntity<?>> void updateSendingConversationFailed(
            T entity, NWImSimpleUserEntity sender, NWImSimpleUserEntity receiver) {
        saveWithLastMessage(entity, sender, receiver, 2);
    }

    @SuppressWarnings("unchecked")
    private <T extends NWChatMessageEntity<?>> void saveWithLastMessage(
            T entity, NWImSimpleUserEntity sender, NWImSimpleUserEntity receiver, int status) {
        NWConversationEntity<?, ?> conversation =
                ImEntityUtils.buildConversationFromMessage((Class<NWConversationEntity<?, ?>>) conversationClass, entity, sender, receiver);
        if (conversation == null) {
            return;
        }
        conversation.lastMsgStatus = status;
        ImRepository.getInstance().getDao().saveConversation(ImEntityUtils.toConversationTable(conversation));
        notifyNewConversations(ImEntityUtils.wrapConversationInList(conversation));
    }

    /**
     * The conversation's last message was recalled.
     */
    @SuppressWarnings("unchecked")
    public void updateConversationForRecall(long targetId, int conversationType) {
        long userId = IMManager.getInstance().getUserId();
        ConversationTableEntity table = ImRepository.getInstance().getDao().getConversation(userId, targetId, conversationType);
        NWConversationEntity<?, ?> conversation = table == null ? null
                : ImEntityUtils.parseConversation(table.originDataString, (Class<NWConversationEntity<?, ?>>) conversationClass);
        if (conversation == null) {
            return;
        }
        conversation.lastMsgRecalled = true;
        ImRepository.getInstance().getDao().saveConversation(ImEntityUtils.toConversationTable(conversation));
        notifyNewConversations(ImEntityUtils.wrapConversationInList(conversation));
    }

    /**
     * After a delete: when the last message changed (lastChanged), the conversation takes the
     * newest stored message (or none) and the version versionId.
     */
    @SuppressWarnings("unchecked")
    public void updateConversationForDelMsg(boolean lastChanged, long versionId, long targetId, int conversationType) {
        if (!lastChanged) {
            return;
        }
        NWConversationEntity<?, ?> conversation = ImEntityUtils.loadConversationWithLastMsg(
                (Class<NWConversationEntity<?, ?>>) conversationClass, targetId, targetId, conversationType);
        if (conversation == null) {
            return;
        }
        if (versionId != 0) {
            conversation.versionId = versionId;
        }
        ImRepository.getInstance().getDao().saveConversation(ImEntityUtils.toConversationTable(conversation));
        notifyNewConversations(ImEntityUtils.wrapConversationInList(conversation));
    }

    /**
     * Every IM push of SYNC_TYPES (new messages, group events, message status) may change the
     * conversation list, so each one fetches the changed conversations.
     */
    public void registerSyncListeners() {
        LongConnectionManager.getInstance().addListener(new ImLongConnectionListener() {
            @Override
            public void onNewMsg(String type, JSONObject body) {
                if (SYNC_TYPES.contains(type)) {
                    refreshConversations();
                }
            }
        });
    }

    /**
     * Fetches the conversations changed on the server since the newest stored ones (pinned and
     * unpinned each from their own newest version), stores them and tells the conversation
     * listeners, then the total unread listeners. A call while a fetch runs makes one more fetch
     * follow it. Nothing is fetched before a user is logged in.
     */
    public void refreshConversations() {
        final long userId = IMManager.getInstance().getUserId();
        if (userId == 0) {
            return;
        }
        synchronized (this) {
            if (syncState != 1) {
                syncState = 3;
                return;
            }
            syncState = 2;
        }
        ImRepository.getInstance().getVersionPair(userId)
                .flatMap(versions -> ConversationNetHelper.requestNewConversations(versions.first, versions.second, extra))
                .observeOn(Schedulers.io())
                .map(response -> {
                    if (!response.isSuccess() || response.getData() == null) {
                        IKLog.e(TAG, "conversation sync failed: " + response.getErrorMessage());
                        return new ArrayList<NWConversationEntity<?, ?>>();
                    }
                    return storeConversations(userId, response.getData().conversationList, (Class<NWConversationEntity<?, ?>>) conversationClass);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    notifyNewConversations(list);
                    notifyTotalUnreadCount();
                    syncDone();
                }, error -> {
                    IKLog.e(TAG, "conversation sync error: " + error);
                    syncDone();
                });
    }

    private void syncDone() {
        boolean again;
        synchronized (this) {
            again = syncState == 3;
            syncState = 1;
        }
        if (again) {
            refreshConversations();
        }
    }

    /**
     * Stores the server's conversations (a draft kept only on this device stays with its
     * conversation), caches their users and returns them as clazz.
     */
    private <T extends NWConversationEntity<?, ?>> List<T> storeConversations(long userId, List<JsonElement> elements, Class<T> clazz) {
        List<ConversationTableEntity> tables = ImEntityUtils.toConversationTables(elements);
        List<String> jsons = new ArrayList<>();
        for (ConversationTableEntity table : tables) {
            ConversationTableEntity stored = ImRepository.getInstance().getDao().getConversation(userId, table.targetId, table.conversationType);
            if (stored != null && stored.draft != null && table.draft == null) {
                try {
                    JSONObject json = new JSONObject(table.originDataString);
                    json.put("draft", stored.draft);
                    table.originDataString = json.toString();
                    table.draft = stored.draft;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsons.add(table.originDataString);
        }
        ImRepository.getInstance().getDao().updateConversations(tables);
        List<T> conversations = ImEntityUtils.parseConversationJsons(jsons, clazz);
        IMManager.getInstance().userInfoRegistry.cacheConversationUsers(conversations);
        return conversations;
    }

    /**
     * The first page: the stored conversations (more are assumed), then the ones changed on the
     * server since, through the conversation listeners. With nothing stored the page is the
     * server's first screen.
     */
    public <T extends NWConversationEntity<?, ?>> void getConversationList(NWConversationListRequest request, Class<T> clazz, ConversationListListener<T> listener) {
        conversationClass = clazz;
        extra = request.extra;
        final long userId = IMManager.getInstance().getUserId();
        ImRepository.getInstance().loadConversations(clazz, userId, Pair.create(0L, 0L))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (list.isEmpty()) {
                        requestFirstScreen(userId, clazz, listener);
                        return;
                    }
                    hasMoreHistory = true;
                    oldestVersions = ImEntityUtils.getConversationVersionBounds(list, 0, 0);
                    listener.onSuccess(list, true);
                    refreshConversations();
                }, error -> listener.onFailed(-1000, error.getMessage()));
    }

    private <T extends NWConversationEntity<?, ?>> void requestFirstScreen(long userId, Class<T> clazz, ConversationListListener<T> listener) {
        ConversationNetHelper.getFirstScreen(extra)
                .filter(response -> answered(response, listener::onFailed))
                .observeOn(Schedulers.io())
                .map(response -> {
                    hasMoreHistory = response.getData().hasMore;
                    return storeConversations(userId, response.getData().conversationList, clazz);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    oldestVersions = ImEntityUtils.getConversationVersionBounds(list, 0, 0);
                    listener.onSuccess(list, hasMoreHistory);
                }, error -> listener.onFailed(-1000, error.getMessage()));
    }

    /**
     * The next older page: stored conversations below the oldest shown; fewer than 10 while the
     * server may hold more fetch the server's page below them first.
     */
    public <T extends NWConversationEntity<?, ?>> void getConversationHistoryList(NWConversationListRequest request, Class<T> clazz, ConversationListListener<T> listener) {
        conversationClass = clazz;
        final long userId = IMManager.getInstance().getUserId();
        final Pair<Long, Long> from = oldestVersions;
        ImRepository.getInstance().loadConversations(clazz, userId, from)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (list.size() < 10 && hasMoreHistory) {
                        requestHistory(userId, from, request, clazz, listener);
                    } else {
                        oldestVersions = ImEntityUtils.getConversationVersionBounds(list, from.first, from.second);
                        listener.onSuccess(list, hasMoreHistory);
                    }
                }, error -> listener.onFailed(-1000, error.getMessage()));
    }

    private <T extends NWConversationEntity<?, ?>> void requestHistory(long userId, Pair<Long, Long> from, NWConversationListRequest request,
                                                                       Class<T> clazz, ConversationListListener<T> listener) {
        ConversationNetHelper.getHistoryConversations(from.first, from.second, request.extra)
                .filter(response -> answered(response, listener::onFailed))
                .observeOn(Schedulers.io())
                .flatMap(response -> {
                    hasMoreHistory = response.getData().hasMore;
                    storeConversations(userId, response.getData().conversationList, clazz);
                    return ImRepository.getInstance().loadConversations(clazz, userId, from);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    oldestVersions = ImEntityUtils.getConversationVersionBounds(list, from.first, from.second);
                    listener.onSuccess(list, hasMoreHistory);
                }, error -> listener.onFailed(-1000, error.getMessage()));
    }

    /**
     * The server's conversations of the given targets, stored and answered as clazz.
     */
    public <T extends NWConversationEntity<?, ?>> void getConversationsWithTargetIds(NWGetConversationWithTargetIdRequest request, Class<T> clazz, GetConversationsWithTargetIdsListener<T> listener) {
        final long userId = IMManager.getInstance().getUserId();
        List<TargetInfo> targets = new ArrayList<>();
        if (request.conversationTargetInfo != null) {
            for (NWConversationTargetInfoEntity info : request.conversationTargetInfo) {
                TargetInfo target = new TargetInfo();
                target.target_id = info.targetId;
                target.conversation_type = info.conversationType;
                targets.add(target);
            }
        }
        ConversationNetHelper.queryConversationProperty(userId, targets, request.extra)
                .filter(response -> answered(response, listener::onFailed))
                .observeOn(Schedulers.io())
                .map(response -> storeConversations(userId, response.getData().conversationList, clazz))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onSuccess, error -> listener.onFailed(-1000, error.getMessage()));
    }

    /**
     * Deletes the conversation on the server, then the stored conversation and its messages.
     */
    public <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest request, Class<T> clazz, CommonListener<T> listener) {
        if (MessageValidator.isInvalidParameter(request.targetId, request.conversationType)) {
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        final long userId = IMManager.getInstance().getUserId();
        ConversationNetHelper.deleteConversation(request, clazz)
                .filter(response -> succeeded(response, listener::onFailed))
                .observeOn(Schedulers.io())
                .map(response -> {
                    ImRepository.getInstance().getDao().deleteConversationMsgs(userId, request.targetId, request.conversationType);
                    return response.getData();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    listener.onSuccess(data);
                    notifyTotalUnreadCount();
                }, error -> listener.onFailed(-1000, error.getMessage()));
    }

    /**
     * The server's total unread count.
     */
    public <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest request, Class<T> clazz, CommonListener<T> listener) {
        ConversationNetHelper.getTotalUnreadCount(request, clazz)
                .filter(response -> answered(response, listener::onFailed))
                .subscribe(response -> listener.onSuccess(response.getData()),
                        error -> listener.onFailed(-1000, error.getMessage()));
    }

    /**
     * Pins (topSign 1) or unpins (0) the conversation on the server, then the stored one; the
     * listener gets the stored conversation (null when none is stored).
     */
    public <T extends NWConversationEntity<?, ?>> void updateTopStatus(NWConversationTopStatusRequest request, Class<T> clazz, ConversationTopStatusListener<T> listener) {
        if (MessageValidator.isInvalidTopSign(request.targetId, request.conversationType, request.topSign)) {
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        final long userId = IMManager.getInstance().getUserId();
        ConversationNetHelper.updateConversationTopStatus(request)
                .filter(response -> succeeded(response, listener::onFailed))
                .observeOn(Schedulers.io())
                .map(response -> changeConversation(userId, request.targetId, request.conversationType, clazz,
                        conversation -> conversation.topSign = request.topSign))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(conversation -> {
                    listener.onSuccess(conversation);
                    notifyPropertyUpdate(conversation);
                }, error -> listener.onFailed(-1000, error.getMessage()));
    }

    /**
     * Turns the conversation's notifications off (1, do not disturb) or on (0) on the server, then
     * in the stored conversation.
     */
    public void setNotificationStatus(NWSetConversationNotificationRequest request, ConversationsNotificationListener listener) {
        if (MessageValidator.isInvalidNotificationStatus(request.targetId, request.conversationType, request.notificationStatus)) {
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        final long userId = IMManager.getInstance().getUserId();
        ConversationNetHelper.setConversationNotificationStatus(request.targetId, request.notificationStatus, request.conversationType, request.extra)
                .filter(response -> succeeded(response, listener::onFailed))
                .subscribe(response -> {
                    // ImRepository.clearDraft with a sign stores the undisturbed sign.
                    ImRepository.getInstance().clearDraft(userId, request.targetId, request.conversationType, request.notificationStatus);
                    listener.onSuccess();
                    notifyPropertyUpdate(userId, request.targetId, request.conversationType,
                            conversation -> conversation.notificationStatus = request.notificationStatus);
                }, error -> listener.onFailed(-1000, error.getMessage()));
    }

    /**
     * Keeps a text draft with the stored conversation (on this device only).
     */
    public void saveDraft(NWSaveDraftRequest request, MessageDraftListener listener) {
        if (MessageValidator.isInvalidDraft(request.targetId, request.conversationType, request.content)) {
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        long userId = IMManager.getInstance().getUserId();
        draftChanged(ImRepository.getInstance().updateDraft(userId, request.targetId, request.conversationType, request.content), listener);
    }

    public void clearDraft(NWClearDraftRequest request, MessageDraftListener listener) {
        if (MessageValidator.isInvalidParameter(request.targetId, request.conversationType)) {
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        long userId = IMManager.getInstance().getUserId();
        draftChanged(ImRepository.getInstance().clearDraft(userId, request.targetId, request.conversationType), listener);
    }

    /** A draft change fails when the conversation is not stored. */
    @SuppressWarnings("unchecked")
    private void draftChanged(Observable<ConversationTableEntity> change, MessageDraftListener listener) {
        change.observeOn(AndroidSchedulers.mainThread()).subscribe(table -> {
            if (table == null) {
                listener.onFailed(-1, "conversation not found");
                return;
            }
            listener.onSuccess();
            notifyPropertyUpdate(ImEntityUtils.parseConversation(table.originDataString, (Class<NWConversationEntity<?, ?>>) conversationClass));
        }, error -> listener.onFailed(-1000, error.getMessage()));
    }

    /**
     * Marks every conversation read on the server, then the stored ones.
     */
    public void clearAllUnread(OnClearAllUnreadListener listener) {
        final long userId = IMManager.getInstance().getUserId();
        ConversationNetHelper.clearConversationAllUnread(userId)
                .filter(response -> succeeded(response, listener::onFailed))
                .subscribe(response -> {
                    ImRepository.getInstance().clearUnreadCount(userId);
                    listener.onSuccess();
                    notifyTotalUnreadCount();
                }, error -> listener.onFailed(-1000, error.getMessage()));
    }

    public <T extends NWConversationEntity<?, ?>> void registerConversationListener(Class<T> clazz, OnNewConversationListener<T> listener) {
        conversationClass = clazz;
        if (!conversationListeners.contains(listener)) {
            conversationListeners.add(listener);
        }
    }

    public void unregisterConversationListener(OnNewConversationListener<?> listener) {
        conversationListeners.remove(listener);
    }

    /** One property listener at a time; a new one replaces the last. */
    public <T extends NWConversationEntity<?, ?>> void registerConversationPropertyUpdateListener(Class<T> clazz, ConversationPropertyUpdateListener<T> listener) {
        conversationClass = clazz;
        propertyUpdateListener = listener;
    }

    public void unregisterConversationPropertyUpdateListener() {
        propertyUpdateListener = null;
    }

    public void registerTotalUnreadCountListener(TotalUnreadCountChangeListener listener) {
        if (!totalUnreadListeners.contains(listener)) {
            totalUnreadListeners.add(listener);
        }
    }

    public void unregisterTotalUnreadCountListener(TotalUnreadCountChangeListener listener) {
        totalUnreadListeners.remove(listener);
    }

    /** True for a successful answer; a failure is reported to onFailed. */
    private static boolean succeeded(DownloadResponse<?> response, Failure onFailed) {
        if (!response.isSuccess()) {
            onFailed.onFailed(response.getCode(), response.getErrorMessage());
        }
        return response.isSuccess();
    }

    /** True for a successful answer with data; anything else is reported to onFailed. */
    private static boolean answered(DownloadResponse<?> response, Failure onFailed) {
        if (response.isSuccess() && response.getData() == null) {
            onFailed.onFailed(-1000, "数据异常");
            return false;
        }
        return succeeded(response, onFailed);
    }

    private interface Failure {
        void onFailed(int code, String message);
    }

    /**
     * Reads the stored conversation as clazz, changes it and stores it; null when none is stored.
     */
    private <T extends NWConversationEntity<?, ?>> T changeConversation(long userId, long targetId, int conversationType,
                                                                        Class<T> clazz, Action1<T> change) {
        ConversationTableEntity table = ImRepository.getInstance().getDao().getConversation(userId, targetId, conversationType);
        T conversation = table == null ? null : ImEntityUtils.parseConversation(table.originDataString, clazz);
        if (conversation != null) {
            change.call(conversation);
            ImRepository.getInstance().getDao().saveConversation(ImEntityUtils.toConversationTable(conversation));
        }
        return conversation;
    }

    /**
     * Tells the property listener of the stored conversation with change applied (the store may
     * still be writing it).
     */
    @SuppressWarnings("unchecked")
    private void notifyPropertyUpdate(long userId, long targetId, int conversationType, Action1<NWConversationEntity<?, ?>> change) {
        if (propertyUpdateListener == null) {
            return;
        }
        ConversationTableEntity table = ImRepository.getInstance().getDao().getConversation(userId, targetId, conversationType);
        NWConversationEntity<?, ?> conversation = table == null ? null
                : ImEntityUtils.parseConversation(table.originDataString, (Class<NWConversationEntity<?, ?>>) conversationClass);
        if (conversation != null) {
            change.call(conversation);
            notifyPropertyUpdate(conversation);
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyPropertyUpdate(NWConversationEntity<?, ?> conversation) {
        ConversationPropertyUpdateListener listener = propertyUpdateListener;
        if (listener != null && conversation != null) {
            listener.onPropertyUpdate(ImEntityUtils.wrapConversationInList(conversation));
        }
    }

    /**
     * Tells the conversation listeners on the main thread, as the conversation class registered by
     * then (a fetch begun before a listener registered its class read them as the one before; they
     * are read again from the store); an empty list tells nobody.
     */
    @SuppressWarnings("unchecked")
    private void notifyNewConversations(List<? extends NWConversationEntity<?, ?>> conversations) {
        if (conversations.isEmpty() || conversationListeners.isEmpty()) {
            return;
        }
        Observable.just(conversations).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            List<NWConversationEntity<?, ?>> current = new ArrayList<>();
            for (NWConversationEntity<?, ?> conversation : list) {
                if (!conversationClass.isInstance(conversation)) {
                    ConversationTableEntity table = ImRepository.getInstance().getDao().getConversation(
                            IMManager.getInstance().getUserId(), conversation.targetId, conversation.conversationType);
                    conversation = table == null ? null
                            : ImEntityUtils.parseConversation(table.originDataString, (Class<NWConversationEntity<?, ?>>) conversationClass);
                }
                if (conversation != null) {
                    current.add(conversation);
                }
            }
            for (OnNewConversationListener listener : conversationListeners) {
                listener.onNewConversation(current);
            }
        });
    }

    /** Asks the server for the total unread count when someone listens for it. */
    @SuppressWarnings("unchecked")
    private void notifyTotalUnreadCount() {
        if (totalUnreadListeners.isEmpty()) {
            return;
        }
        ConversationNetHelper.getTotalUnreadCount(null, NWRspTotalUnReadCountEntity.class).subscribe(response -> {
            if (response.isSuccess() && response.getData() != null) {
                for (TotalUnreadCountChangeListener listener : totalUnreadListeners) {
                    listener.onTotalUnreadCountChange(((NWRspTotalUnReadCountEntity<?>) response.getData()).totalUnreadCount);
                }
            }
        }, Throwable::printStackTrace);
    }
}
