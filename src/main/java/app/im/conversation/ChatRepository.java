/*
 * Keeps one open conversation consistent across the server, the local message database and the UI
 * listeners. Opening goes from getChatMessageList to syncMsgStatusThenFirstScreen to
 * loadLocalFirstScreen. That step serves stored messages and then pulls increments, or falls back
 * to requestFirstScreen when nothing is stored; history paging walks down from oldestMsgId.
 * Increments come through requestNewMsgs, driven by the poller, by long-connection pushes routed
 * in dispatchPush, and by explicit calls. Send methods insert a local entity, upload media when
 * needed, post it and settle it in handleSendResult. registerOnNewMessageListener must set
 * targetId, conversationType and messageClass before pushes or polling ticks can act.
 */
package app.im.conversation;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.util.Consumer;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.listener.OnClearConversationMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnDeleteMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnMsgStatusListListener;
import com.obronix.common.newimcomponent.api.listener.OnMsgStatusListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnRecallListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;
import com.obronix.common.newimcomponent.api.model.NWRspClearConversationMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWClearConversationMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWRecallMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupVoiceMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateVoiceMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendTextAtMsgRequest;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;
import com.obronix.common.newimcomponent.domain.entity.RspBaseEntity;
import com.obronix.common.newimcomponent.domain.entity.RspFirstScreenEntity;
import com.obronix.common.newimcomponent.domain.entity.RspMsgStatusListEntity;
import com.obronix.common.newimcomponent.net.ChatNetHelper;
import com.obronix.common.newimcomponent.net.ConversationNetHelper;
import com.obronix.common.newimcomponent.net.ImageUploadHelper;
import com.obronix.common.newimcomponent.net.VoiceUploadHelper;
import com.obronix.common.newimcomponent.net.error.ImDataException;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.ImageUploadRspEntity;
import com.obronix.common.newimcomponent.net.model.NWAtContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;
import com.obronix.common.newimcomponent.net.model.NWVoiceContent;
import com.obronix.common.newimcomponent.net.model.VoiceUploadRspEntity;

import app.chat.db.dao.ImRepository;
import im.connection.LongConnectionManager;
import app.im.conversation.timer.PollingTimer;
import app.im.common.ConversationListUtils;
import app.im.common.FileUriResolver;
import app.im.common.IdGenerator;
import app.im.model.MessageListPayload;
import app.im.model.MessagePage;
import app.im.util.ImEntityUtils;
import app.im.util.MessageValidator;
import app.download.response.DownloadResponse;
import im.sdk.facade.AppContextHolder;
import im.sdk.facade.IMManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Handles chat message fetching, sending, push handling and long-connection
 * coordination for a single conversation.
 */
public class ChatRepository {

    /**
     * Server id of the open conversation. registerOnNewMessageListener sets it and
     * unregisterNewMessageListener zeroes it. The polling task, the push filter and
     * notifyNewMessage compare against it, and 0 makes the polling task skip its tick.
     */
    public long targetId;
    /**
     * Kind of the open conversation. The private send methods pass 1 and the group ones pass 2,
     * and dispatchPush picks its handling by this value. Zero, as left by
     * unregisterNewMessageListener, makes the polling task skip its tick.
     */
    public int conversationType;
    /**
     * Request extra from the latest loadLocalFirstScreen or requestNewMsgs call. It is copied into
     * the requests that the poller and the push handlers build on their own.
     */
    public Object extra;
    /**
     * Entity class that pushed JSON is parsed into and that self-built increment requests use. It
     * is set together with the listener on registration, and unregistering does not clear it.
     */
    public Class<? extends NWChatMessageEntity<?>> messageClass;
    /**
     * Receives new messages after notifyNewMessage filters them to the open conversation; while it
     * is null, filtered messages are dropped without notice.
     */
    public OnNewChatMessageListener newMessageListener;
    /**
     * Receives status changes passed on by notifyMsgStatusChanged; while it is null they are
     * dropped.
     */
    public OnMsgStatusListener msgStatusListener;

    /**
     * History cursor. A value of 0 asks loadChatMsgs for the newest page. After each delivered
     * page it is moved through ImEntityUtils.minVersionId, so the next history load starts below
     * the messages already shown.
     */
    public long oldestMsgId = 0;
    /**
     * Locally stored conversation version, sent as the starting point of each increment fetch. It
     * is reread from the database after the first screen is stored and after each increment, and
     * reset to 0 when the conversation is cleared.
     */
    public long latestSeqId = 0;
    /**
     * Value latestSeqId had before the last increment. requestNewMsgs compares the two to tell
     * whether that increment moved the stored version forward.
     */
    public long newestSeqId = 0;
    /**
     * Whether the server has older messages. It is set true when the local first screen loads and
     * replaced by the hasMore flag of each network history page, so getChatMessageHistoryList
     * stops going to the network once it turns false.
     */
    public boolean hasMoreHistory = false;
    /**
     * A call that arrives while a fetch runs (2) only flips the state to 3. When the running fetch
     * ends it replays once, so any number of overlapping calls collapse into one follow-up fetch.
     */
    public int newMsgState = 1; // 1 = idle, 2 = requesting, 3 = another request queued
    /**
     * Same 1/2/3 gate as newMsgState, guarding fetchMsgStatusList.
     */
    public int msgStatusState = 1;
    /**
     * Set true once the initial status sync has ended, whether it succeeded or failed;
     * refreshRecallMsgStatus ignores status pushes until then.
     */
    public boolean longConnActive = false;
    /**
     * Timer whose task, configured in startPollingAndListening, pulls increments every 5 seconds.
     * handleLongConnMsg starts it after storing a pushed group message.
     */
    public PollingTimer poller = new PollingTimer();

    /**
     * Asks the chat manager to rebuild the conversation list. handleSendResult calls it after a
     * send succeeds, so the list shows the new last message.
     */
    public final void notifyConversationRefresh() {
        IKLog.i("NWIMSDK", "通知回话刷新:notifyConversationRefresh");
        IMManager.getInstance().chatManager.refreshConversations();
    }

    /**
     * Detaches the UI from the conversation. The resync runs first because resyncLatestMessage
     * copies targetId, conversationType and messageClass into locals when it is called; zeroing
     * the fields first would make it query conversation 0.
     */
    public void unregisterNewMessageListener() {
        IKLog.i("NWIMSDK", "反注册新消息回调:unRegisterOnNewMessageListener");
        resyncLatestMessage();
        newMessageListener = null;
        // With both fields zero the polling task skips its tick, and notifyNewMessage no longer
        // matches messages of the conversation that was open.
        conversationType = 0;
        targetId = 0;
    }

    public void unregisterMsgStatusListener() {
        IKLog.i("NWIMSDK", "反注册新消息回调:unregisterMsgStatusListener");
        msgStatusListener = null;
    }

    /**
     * Wires up the two increment sources without starting the timer. The poller task rebuilds a
     * request from the current fields every 5 seconds, and a long-connection listener forwards
     * accepted pushes to the status refresh or to dispatchPush.
     */
    public void startPollingAndListening() {
        poller.setInterval(5000L);
        poller.setTask(() -> {
            // Zero target or type means no conversation is registered, so the tick does nothing
            // while the timer keeps running.
            if (conversationType != 0 && targetId != 0) {
                NWChatMessageRequest request = new NWChatMessageRequest();
                request.conversationType = conversationType;
                request.targetId = targetId;
                request.extra = extra;
                IKLog.i("NWIMSDK", "定时请求新增");
                // fromPolling only widens the logging of the filtered result; deduplication and
                // delivery are the same as for other pulls.
                requestNewMsgs(request, messageClass, true);
            }
        });

        // Push types this listener accepts. Membership is checked by exact string, and every other
        // type reaches the early return below.
        Set<String> keywords = new HashSet<>(Arrays.asList(
                "im.n.new_msg",
                "im.n.create_group",
                "im.n.dismiss_group",
                "im.n.join_group",
                "im.n.quit_group",
                "im.n.kickout_group",
                "im.n.msg_status"
        ));

        LongConnectionManager.getInstance().addListener(new ImLongConnectionListener() {
            @Override
            public void onNewMsg(String type, JSONObject object) {
                if (!keywords.contains(type) || object == null) {
                    return;
                }
                IKLog.i("NWIMSDK", "ImChatRepository, 收到IM下行，tp: " + type
                        + "  bd: " + object.toString());
                // Status pushes carry conv_type and target_id at the top level. A missing key
                // throws JSONException, which is logged, and the push is dropped.
                if (type.equals("im.n.msg_status")) {
                    try {
                        int convType = object.getInt("conv_type");
                        long tgtId = object.getLong("target_id");
                        refreshRecallMsgStatus(tgtId, convType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        IKLog.e("NWIMSDK", "conn error" + e.toString());
                    }
                } else {
                    // Other accepted types carry the message under msg, and optJSONObject yields
                    // null when it is absent. Only a message that ImEntityUtils.isSameConversation
                    // matches to the open conversation is dispatched.
                    JSONObject msgObject = object.optJSONObject("msg");
                    if (ImEntityUtils.isSameConversation(targetId, conversationType, msgObject)) {
                        IKLog.i("NWIMSDK", "ImChatRepository, 属于当前会话的IM下行，tp: " + type
                                + "  bd: " + object.toString());
                        dispatchPush(msgObject);
                    }
                }
            }
        });
    }

    public void registerMsgStatusListener(OnMsgStatusListener listener) {
        IKLog.i("NWIMSDK", "注册消息状态监听:registerMsgStatusListener");
        msgStatusListener = listener;
    }

    /**
     * Loads the first screen from the server, writes it to the database and reads it back through
     * loadChatMsgs, so the listener gets stored entities rather than raw server data. Failures are
     * reported from doOnNext and then filtered out, so for one response the listener gets onFailed
     * or onSuccess, not both.
     */
    public final <T extends NWChatMessageEntity<?>> void requestFirstScreen(
            NWChatMessageRequest request,
            Class<T> entityClass,
            ChatMessageListener<T> listener) {
        IKLog.i("NWIMSDK", "从网络请求首屏消息:requestFirstScreen");
        long userId = IMManager.getInstance().getUserId();

        // Invalid parameters end here with code -1001, before any network call.
        if (MessageValidator.isInvalidParameter(request.targetId, request.conversationType)) {
            listener.onFailed(-1001, "invalid parameters");
            return;
        }

        ChatNetHelper.fetchFirstScreen(request.conversationType,
                        request.targetId, request.extra)
                .doOnNext(new Action1<DownloadResponse<RspFirstScreenEntity>>() {
                    @Override
                    public void call(DownloadResponse<RspFirstScreenEntity> response) {
                        // A server error passes on its code and message, with a null or empty
                        // message turned into an empty string. A success without a body is
                        // reported as -1000.
                        if (!response.isSuccess() && listener != null) {
                            String errorMessage = response.getErrorMessage();
                            listener.onFailed(response.getCode(), TextUtils.isEmpty(errorMessage) ? "" : errorMessage);
                            IKLog.e("NWIMSDK", errorMessage != null ? errorMessage : "");
                        } else {
                            if (response.getData() == null && listener != null) {
                                listener.onFailed(-1000, "");
                                IKLog.e("NWIMSDK", "Abnormal data");
                            }
                        }
                    }
                })
                .filter(new Func1<DownloadResponse<RspFirstScreenEntity>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<RspFirstScreenEntity> response) {
                        return response.isSuccess() && response.getData() != null;
                    }
                })
                .map(new Func1<DownloadResponse<RspFirstScreenEntity>, RspFirstScreenEntity>() {
                    @Override
                    public RspFirstScreenEntity call(DownloadResponse<RspFirstScreenEntity> response) {
                        return response.getData();
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<RspFirstScreenEntity, List<ChatMsgTableEntity>>() {
                    @Override
                    public List<ChatMsgTableEntity> call(RspFirstScreenEntity entity) {
                        return ImEntityUtils.toChatMsgTables(entity.messageList);
                    }
                })
                .flatMap(new Func1<List<ChatMsgTableEntity>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(List<ChatMsgTableEntity> msgs) {
                        return ImRepository.getInstance().updateChatMsgsAsync(msgs);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<List<T>>>() {
                    @Override
                    public Observable<List<T>> call(Boolean ok) {
                        // Read after the write, so the increment cursor starts at the version the
                        // freshly stored first screen produced; later requestNewMsgs calls then
                        // fetch only newer messages.
                        latestSeqId = ImRepository.getInstance().getDao()
                                .getConversationVersion(userId, request.targetId, request.conversationType);
                        return ImRepository.getInstance()
                                .loadChatMsgs(entityClass, userId, request.targetId, request.conversationType, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> list) {
                        // Records the page's lowest version so the next history load starts below
                        // it; a null or empty list leaves the cursor unchanged.
                        if (null != list && !list.isEmpty()) {
                            oldestMsgId = ImEntityUtils.minVersionId(list, oldestMsgId);
                        }
                        if (listener != null) {
                            // The first screen always reports more history as true; hasMoreHistory
                            // is not consulted here.
                            listener.onSuccess(list, true);
                        }
                        IMManager.getInstance().userInfoRegistry.cacheMessageUsers(list);
                    }
                }, new Action1<Throwable>() {
                    // A thrown error from any stage, network or database, ends as -1000 with the
                    // throwable's message.
                    @Override
                    public void call(Throwable error) {
                        error.printStackTrace();
                        if (listener != null) {
                            listener.onFailed(-1000, error.getMessage());
                        }
                        IKLog.e("NWIMSDK", error.getMessage());
                    }
                });
    }

    /**
     * Pages message statuses until the server stops reporting hasMore, then opens the local first
     * screen. The state is forced to 1 first because the recursive call runs inside
     * fetchMsgStatusList's success handler, before that handler moves the gate back from 2.
     * Without the reset the nested call would only mark the gate as queued (3) and wait for that
     * handler's replay.
     */
    public synchronized <T extends NWChatMessageEntity<?>> void syncMsgStatusThenFirstScreen(
            final long userId,
            final NWChatMessageRequest request,
            final Class<T> entityClass,
            final ChatMessageListener<T> listener) {
        msgStatusState = 1;
        fetchMsgStatusList(request.targetId, request.conversationType,
                new OnMsgStatusListListener() {
                    @Override
                    public void onSuccess(DownloadResponse<RspMsgStatusListEntity> response) {
                        if (null != response.getData() && response.getData().hasMore) {
                            syncMsgStatusThenFirstScreen(userId, request, entityClass, listener);
                        } else {
                            // The status sync is finished, so status pushes are acted on from here
                            // on.
                            longConnActive = true;
                            loadLocalFirstScreen(userId, request, entityClass, listener);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // A failed status sync still opens the conversation from local data.
                        longConnActive = true;
                        loadLocalFirstScreen(userId, request, entityClass, listener);
                    }
                });
    }

    /**
     * Pages older history from the server. The value from getUnreadCountAsync is passed as the
     * cursor to fetchHistoryMessages and the page is written to the database. The listener then
     * receives a database read below oldestMsgId rather than the raw server list.
     */
    public final <T extends NWChatMessageEntity<?>> void requestHistoryMsgsFromNet(
            NWChatMessageRequest request,
            Class<T> entityClass,
            ChatMessageListener<T> listener) {
        IKLog.i("NWIMSDK", "从网络请求历史:requestHistoryMsgsFromNet");

        if (MessageValidator.isInvalidParameter(request.targetId, request.conversationType)) {
            listener.onFailed(-1001, "invalid parameters");
            return;
        }

        final long userId = IMManager.getInstance().getUserId();
        ImRepository.getInstance()
                .getUnreadCountAsync(userId, request.targetId, request.conversationType)
                .flatMap(new Func1<Long, Observable<DownloadResponse<MessageListPayload>>>() {
                    @Override
                    public Observable<DownloadResponse<MessageListPayload>> call(Long version) {
                        return ChatNetHelper.fetchHistoryMessages(
                                request.conversationType,
                                request.targetId,
                                version,
                                request.extra);
                    }
                })
                .doOnNext(new Action1<DownloadResponse<MessageListPayload>>() {
                    @Override
                    public void call(DownloadResponse<MessageListPayload> response) {
                        // A server error passes its code through, with a null message turned into
                        // an empty string. A success without data is reported as -1000.
                        if (!response.isSuccess() && listener != null) {
                            String errorMessage = response.getErrorMessage();
                            listener.onFailed(response.getCode(), errorMessage == null ? "" : errorMessage);
                            IKLog.e("NWIMSDK", errorMessage);
                        } else {
                            if (response.getData() == null && listener != null) {
                                listener.onFailed(-1000, "内部错误");
                                IKLog.e("NWIMSDK", "Abnormal data");
                            }
                        }
                    }
                })
                .filter(new Func1<DownloadResponse<MessageListPayload>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<MessageListPayload> response) {
                        return response.isSuccess() && response.getData() != null;
                    }
                })
                .map(new Func1<DownloadResponse<MessageListPayload>, List<ChatMsgTableEntity>>() {
                    @Override
                    public List<ChatMsgTableEntity> call(DownloadResponse<MessageListPayload> response) {
                        // hasMoreHistory is updated here, before the write, so the flag passed to
                        // onSuccess comes from this server page.
                        hasMoreHistory = response.getData().hasMore;
                        return ImEntityUtils.toChatMsgTables(response.getData().messages);
                    }
                })
                .flatMap(new Func1<List<ChatMsgTableEntity>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(List<ChatMsgTableEntity> msgs) {
                        return ImRepository.getInstance().updateChatMsgsAsync(msgs);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<List<T>>>() {
                    @Override
                    public Observable<List<T>> call(Boolean ok) {
                        // Re-reads from the database with the current oldestMsgId, so the listener
                        // receives stored entities.
                        return ImRepository.getInstance().loadChatMsgs(
                                entityClass, userId, request.targetId, request.conversationType, oldestMsgId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> list) {
                        // An empty page leaves the cursor unchanged, so a later call retries from
                        // the same point.
                        if (!list.isEmpty()) {
                            oldestMsgId = ImEntityUtils.minVersionId(list, oldestMsgId);
                        }
                        if (listener != null) {
                            listener.onSuccess(list, hasMoreHistory);
                        }
                        IMManager.getInstance().userInfoRegistry.cacheMessageUsers(list);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        error.printStackTrace();
                        if (listener != null) {
                            listener.onFailed(-1000, error.getMessage());
                        }
                        IKLog.e("NWIMSDK", error.getMessage());
                    }
                });
    }

    /**
     * Entry point for opening a conversation. After validation it hands off to the status sync,
     * which in turn opens the first screen.
     */
    public <T extends NWChatMessageEntity<?>> void getChatMessageList(
            NWChatMessageRequest request,
            Class<T> entityClass,
            ChatMessageListener<T> listener) {
        IKLog.i("NWIMSDK", "拉取首页消息：getChatMessageList");
        final long userId = IMManager.getInstance().getUserId();

        if (MessageValidator.isInvalidParameter(request.targetId, request.conversationType)) {
            listener.onFailed(-1001, "invalid parameters");
            return;
        }

        syncMsgStatusThenFirstScreen(userId, request, entityClass, listener);
    }

    /**
     * Binds the conversation that polling, pushes and notifyNewMessage act on. Until this runs,
     * targetId and conversationType are 0 and the polling task does nothing.
     */
    public <T extends NWChatMessageEntity<?>> void registerOnNewMessageListener(
            long tgtId, int convType, Class<T> msgClass, OnNewChatMessageListener<T> listener) {
        IKLog.i("NWIMSDK", "注册新消息回调:registerOnNewMessageListener");
        newMessageListener = listener;
        this.messageClass = msgClass;
        this.targetId = tgtId;
        this.conversationType = convType;
    }

    /**
     * Compares the stored messages with the server, starting from the stored conversation version,
     * and adds any that the database lacks; no consumer is passed. The filter skips conversations
     * whose stored version is 0 or less, so a conversation never loaded locally makes no network
     * call.
     */
    public final void resyncLatestMessage() {
        long userId = IMManager.getInstance().getUserId();
        // Captured now because unregisterNewMessageListener zeroes these fields right after
        // calling this method.
        final long tgtId = this.targetId;
        final int convType = this.conversationType;
        final Class<? extends NWChatMessageEntity<?>> cls = messageClass;
        ImRepository.getInstance().getConversationVersionAsync(userId, tgtId, convType)
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long id) {
                        return id > 0;
                    }
                })
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long id) {
                        fixLostHistoryMsgOnDb(tgtId, convType, id, cls, null);
                    }
                });
    }

    /**
     * Parses a pushed message JSON into an entity of messageClass on the computation scheduler and
     * hands it to notifyNewMessage on the main thread. A parse failure is printed and the push is
     * dropped.
     */
    public final void pushLongConnMessage(JSONObject object) {
        Observable.just(object)
                .subscribeOn(Schedulers.computation())
                .map(new Func1<JSONObject, String>() {
                    @Override
                    public String call(JSONObject object) {
                        return object.toString();
                    }
                })
                .map(new Func1<String, NWChatMessageEntity<?>>() {
                    @Override
                    public NWChatMessageEntity<?> call(String jsonString) {
                        if (null != jsonString) {
                            NWChatMessageEntity<?> entity = NWChatMessageEntity.fromJson(jsonString, messageClass);
                            IKLog.i("NWIMSDK", "ImChatRepository, 长链接IM数据抛给上层，数据: " + jsonString);
                            return entity;
                        }
                        throw new ImDataException("数据异常:" + jsonString);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NWChatMessageEntity<?>>() {
                    @Override
                    public void call(NWChatMessageEntity<?> entity) {
                        // A raw list because the entity's type argument is unknown;
                        // notifyNewMessage still filters it to the open conversation.
                        List list = new ArrayList<>();
                        list.add(entity);
                        notifyNewMessage(list);
                        IMManager.getInstance().userInfoRegistry.cacheMessageUsers(list);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Private sends use the receiver's uid as target and conversation type 1. A fresh IdGenerator
     * id becomes the local message id, and the server request carries the same id.
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(
            NWSendPrivateTextMsgRequest request,
            Class<T> entityClass,
            SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送文本消息:sendPrivateTextMessage");
        long msgId = IdGenerator.nextId();
        sendPrivateEntity(request.content, request.receiverInfo.uid,
                1, msgId, request.extra,
                request.senderInfo, request.receiverInfo, entityClass, listener);
    }

    // Conversation type 1 re-pulls the increments, type 2 checks the pushed message against the local store
    public final void dispatchPush(JSONObject object) {
        // Reads the field at call time; types other than 1 and 2 fall through without any work.
        int convType = conversationType;
        if (convType == 1) {
            requestNewMsgsFromPush();
        } else if (convType == 2) {
            handleLongConnMsg(object);
        }
    }

    /**
     * recallMessage calls this when the server marks the recalled message as the conversation's
     * last one.
     */
    public final void updateConversationForRecall(long tgtId, int convType) {
        IMManager.getInstance().chatManager.updateConversationForRecall(tgtId, convType);
    }

    /**
     * Same private routing as text, with the caller's content type; sendCustomEntity refuses
     * content types that are not registered.
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(
            NWSendPrivateCustomMsgRequest<?> request,
            Class<T> entityClass,
            SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送自定义消息:sendPrivateCustomMessage");
        long msgId = IdGenerator.nextId();
        sendCustomEntity(request.content, request.contentType,
                request.receiverInfo.uid, 1, msgId,
                request.extra, request.senderInfo, request.receiverInfo, entityClass, listener);
    }

    /**
     * Posts the conversation-list update to the io scheduler and returns at once; nothing waits
     * for it.
     */
    public final <T extends NWChatMessageEntity<?>> void updateSendingConversation(
            final T entity,
            final NWImSimpleUserEntity sender,
            final NWImSimpleUserEntity receiver) {
        IKLog.i("NWIMSDK", "通知回话显示发送中:updateSendingConversation");
        Observable.just(0).subscribeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer i) {
                IMManager.getInstance().chatManager.updateSendingConversation(entity, sender, receiver);
            }
        });
    }

    /**
     * Private image send; request.extend travels with the image content to the server.
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(
            NWSendPrivateImageMsgRequest request,
            Class<T> entityClass,
            SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送图片消息:sendPrivateImageMessage");
        long msgId = IdGenerator.nextId();
        sendPrivateImageEntity(request.fileUri, request.extend,
                request.receiverInfo.uid, 1, msgId,
                request.extra, request.senderInfo, request.receiverInfo, entityClass, listener);
    }

    /**
     * Marks the conversation read through the chat manager with no listener, so the outcome is not
     * observed. loadLocalFirstScreen calls it each time a conversation opens.
     */
    public final void markConversationRead(long tgtId, int convType) {
        IKLog.i("NWIMSDK", "标记消息已读:markConversationRead");
        NWMarkConversationReadRequest request =
                new NWMarkConversationReadRequest();
        request.conversationType = convType;
        request.targetId = tgtId;
        IMManager.getInstance().chatManager
                .markConversationRead(request, NWRspMarkConversationReadEntity.class, null);
    }

    /**
     * Private voice send; the duration is stored locally and sent together with the uploaded file.
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateVoiceMessage(
            NWSendPrivateVoiceMsgRequest request,
            Class<T> entityClass,
            SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送语音消息:sendPrivateVoiceMessage");
        long msgId = IdGenerator.nextId();
        sendPrivateVoiceEntity(request.fileUri, request.duration, request.extend,
                request.receiverInfo.uid, 1, msgId,
                request.extra, request.senderInfo, request.receiverInfo, entityClass, listener);
    }

    /**
     * Group sends use the group id as target, conversation type 2 and a null receiver, and reuse
     * the private send pipelines.
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(
            NWSendGroupTextMsgRequest request,
            Class<T> entityClass,
            SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送群聊文本消息:sendGroupTextMessage");
        long msgId = IdGenerator.nextId();
        sendPrivateEntity(request.content, request.targetId,
                2, msgId, request.extra,
                request.senderInfo, null, entityClass, listener);
    }

    /**
     * Delivers only items whose targetId and conversationType equal the open conversation's; an
     * empty result or a missing listener skips the callback. For example, if the resync started by
     * unregisterNewMessageListener finishes after the fields were zeroed, none of its messages
     * pass.
     */
    public final <T extends NWChatMessageEntity<?>> void notifyNewMessage(List<T> list) {
        IKLog.i("NWIMSDK", "通知消息更新:notifyNewMessage");
        List<T> filtered = ConversationListUtils.filter(list,
                new ConversationListUtils.Predicate<T, Boolean>() {
                    @Override
                    public Boolean call(T item) {
                        return item.targetId == targetId && item.conversationType == conversationType;
                    }
                });
        if (!filtered.isEmpty() && newMessageListener != null) {
            newMessageListener.onNewMessage(filtered);
        }
    }

    /**
     * Group image send through the shared image pipeline, with a null receiver.
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(
            NWSendGroupImageMsgRequest request,
            Class<T> entityClass,
            SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送群聊图片消息:sendGroupImageMessage");
        long msgId = IdGenerator.nextId();
        sendPrivateImageEntity(request.fileUri, request.extend,
                request.targetId, 2, msgId,
                request.extra, request.senderInfo, null, entityClass, listener);
    }

    /**
     * Group voice send through the shared voice pipeline, with a null receiver.
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupVoiceMessage(
            NWSendGroupVoiceMsgRequest request,
            Class<T> entityClass,
            SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送群聊语音消息:sendGroupVoiceMessage");
        long msgId = IdGenerator.nextId();
        sendPrivateVoiceEntity(request.fileUri, request.duration, request.extend,
                request.targetId, 2, msgId,
                request.extra, request.senderInfo, null, entityClass, listener);
    }

    /**
     * Group custom send; content types that are not registered stop in sendCustomEntity.
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(
            NWSendGroupCustomMsgRequest<?> request,
            Class<T> entityClass,
            SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送群聊自定义消息:sendGroupCustomMessage");
        long msgId = IdGenerator.nextId();
        sendCustomEntity(request.content, request.contentType,
                request.targetId, 2, msgId,
                request.extra, request.senderInfo, null, entityClass, listener);
    }

    /**
     * Group mention send. The user list and remind type go into the content, which sendAtEntity
     * stores with content type 35.
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupTextAtMessage(
            NWSendTextAtMsgRequest request,
            Class<T> entityClass,
            SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送群聊At消息:sendGroupTextAtMessage");
        long msgId = IdGenerator.nextId();
        sendAtEntity(request.content, request.userList,
                request.targetId, 2, msgId, request.remindType,
                request.extra, request.senderInfo, null, entityClass, listener);
    }

    /**
     * Resends a stored entity under its existing sequenceId instead of a new id. The pipeline is
     * picked by content type: 1 text, 2 image, 3 voice, anything else custom. A type 35 entity
     * therefore goes through sendCustomEntity here, unlike in resendGroupMsg.
     */
    public <T extends NWChatMessageEntity<?>> void resendPrivateMsg(
            NWResendPrivateMsgRequest<T> request,
            SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "私聊重发消息:resendPrivateMsg");
        T msgEntity = request.msgEntity;
        int convType = msgEntity.conversationType;
        long tgtId = msgEntity.targetId;
        int contentType = msgEntity.contentType;
        long msgId = msgEntity.sequenceId;
        // A raw Class so the entity's runtime class can stand in for the generic parameter.
        Class cls = msgEntity.getClass();

        if (contentType == 1) {
            sendPrivateEntity(msgEntity.content.content, tgtId, convType, msgId,
                    request.extra, request.senderInfo, request.receiverInfo, cls, listener);
        } else if (contentType == 2) {
            // For media, the stored content string is resolved again as a file URI and the file is
            // uploaded again.
            NWImageContent content = (NWImageContent) msgEntity.content;
            sendPrivateImageEntity(content.content, content.extend, tgtId, convType, msgId,
                    request.extra, request.senderInfo, request.receiverInfo, cls, listener);
        } else if (contentType == 3) {
            NWVoiceContent content = (NWVoiceContent) msgEntity.content;
            sendPrivateVoiceEntity(content.content, content.duration, content.extend, tgtId, convType, msgId,
                    request.extra, request.senderInfo, request.receiverInfo, cls, listener);
        } else {
            sendCustomEntity(msgEntity.content, contentType, tgtId, convType, msgId,
                    request.extra, request.senderInfo, request.receiverInfo, cls, listener);
        }
    }

    /**
     * Group counterpart of resendPrivateMsg, with a null receiver. An extra branch for type 35
     * rebuilds the mention from the stored users and remind type.
     */
    public <T extends NWChatMessageEntity<?>> void resendGroupMsg(
            NWResendGroupMsgRequest<T> request,
            SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "群聊重发消息：resendGroupMsg");
        T msgEntity = request.msgEntity;
        int convType = msgEntity.conversationType;
        long tgtId = msgEntity.targetId;
        int contentType = msgEntity.contentType;
        long msgId = msgEntity.sequenceId;
        Class cls = msgEntity.getClass();

        if (contentType == 1) {
            sendPrivateEntity(msgEntity.content.content, tgtId, convType, msgId,
                    request.extra, request.senderInfo, null, cls, listener);
        } else if (contentType == 2) {
            NWImageContent content = (NWImageContent) msgEntity.content;
            sendPrivateImageEntity(content.content, content.extend, tgtId, convType, msgId,
                    request.extra, request.senderInfo, null, cls, listener);
        } else if (contentType == 3) {
            NWVoiceContent content = (NWVoiceContent) msgEntity.content;
            sendPrivateVoiceEntity(content.content, content.duration, content.extend, tgtId, convType, msgId,
                    request.extra, request.senderInfo, null, cls, listener);
        } else if (contentType == 35) {
            NWAtContent content = (NWAtContent) msgEntity.content;
            sendAtEntity(content.content, content.users, tgtId, convType, msgId, content.type,
                    request.extra, request.senderInfo, null, cls, listener);
        } else {
            sendCustomEntity(msgEntity.content, contentType, tgtId, convType, msgId,
                    request.extra, request.senderInfo, null, cls, listener);
        }
    }

    /**
     * Writes a message to the local database only, with no network call. Once the insert finishes,
     * the built entity is reported on the main thread.
     */
    public <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(
            NWInsertMessageRequest<C> request,
            Class<T> entityClass,
            CommonListener<T> listener) {
        IKLog.i("NWIMSDK", "本地插入消息：insertMessage");
        C content = request.content;
        int customContentType = request.customContentType;
        long msgId = IdGenerator.nextId();

        // A zero target or type in the request falls back to the open conversation. For example, a
        // request with targetId 0 while targetId is 42 stores the message under 42.
        int convType = request.conversationType != 0 ? request.conversationType : conversationType;
        long tgtId = request.targetId != 0 ? request.targetId : targetId;
        final T entity = ImEntityUtils.buildMessage(
                entityClass, content, customContentType, convType, tgtId, msgId);

        ImRepository.getInstance().insertChatMessage(entity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (listener != null) {
                            listener.onSuccess(entity);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        if (listener != null) {
                            listener.onFailed(-1000, error.getMessage());
                        }
                    }
                });
    }

    /**
     * Passes on statuses that have a nonzero versionId and the open conversation's type. The
     * target is not compared here, because refreshRecallMsgStatus has already matched it before
     * fetching.
     */
    public final void notifyMsgStatusChanged(List<NWMsgStatusEntity> list) {
        IKLog.i("NWIMSDK", "通知消息更新:notifyNewMessage");
        List<NWMsgStatusEntity> filtered = ConversationListUtils.filter(list,
                new ConversationListUtils.Predicate<NWMsgStatusEntity, Boolean>() {
                    @Override
                    public Boolean call(NWMsgStatusEntity item) {
                        return item.versionId != 0 && item.conversationType == conversationType;
                    }
                });
        if (!filtered.isEmpty() && msgStatusListener != null) {
            msgStatusListener.onNewMsgStatus(filtered);
        }
    }

    /**
     * Handles a status push. Invalid ids are logged and ignored, and a fetch runs only when the
     * initial sync has finished and the push names the open conversation; other pushes are dropped
     * without a refetch.
     */
    public void refreshRecallMsgStatus(long tgtId, int convType) {
        if (MessageValidator.isInvalidParameter(tgtId, convType)) {
            IKLog.e("NWIMSDK", "targetId = " + tgtId + "conversationType = " + convType);
            return;
        }
        if (longConnActive && tgtId == targetId && convType == conversationType) {
            fetchMsgStatusList(tgtId, convType, new OnMsgStatusListListener() {
                @Override
                public void onSuccess(DownloadResponse<RspMsgStatusListEntity> response) {
                    // getData is non-null here because fetchMsgStatusList filters out responses
                    // without data before it calls onSuccess.
                    notifyMsgStatusChanged(response.getData().msgStatusList);
                }

                @Override
                public void onFailed(int code, String msg) {
                    IKLog.e("NWIMSDK", "longCnnRecallMsgList errorCode = " + code + "errorMessage = " + msg);
                }
            });
        }
    }

    /**
     * Fetches status changes since the stored max time and writes them before calling onSuccess.
     * State 1 starts a fetch and moves to 2, and a call during that fetch moves the state to 3.
     * When the fetch ends, 3 replays once and 2 returns to 1. The replay reuses the target, type
     * and listener of the call that is finishing, not those of the call that was queued.
     */
    public final void fetchMsgStatusList(
            final long tgtId, final int convType, final OnMsgStatusListListener listener) {
        if (msgStatusState == 1) {
            msgStatusState = 2;
            final long userId = IMManager.getInstance().getUserId();
            // The stored max time becomes the server cursor, so only newer statuses come back.
            ImRepository.getInstance().getMaxTimeAsync(userId, tgtId, convType)
                    .flatMap(new Func1<Long, Observable<DownloadResponse<RspMsgStatusListEntity>>>() {
                        @Override
                        public Observable<DownloadResponse<RspMsgStatusListEntity>> call(Long maxTime) {
                            return ChatNetHelper.fetchMsgStatusList(tgtId, maxTime, convType);
                        }
                    })
                    .filter(new Func1<DownloadResponse<RspMsgStatusListEntity>, Boolean>() {
                        @Override
                        public Boolean call(DownloadResponse<RspMsgStatusListEntity> response) {
                            // A non-success response, or one without data, is reported and the state is
                            // released here, because the check stops the chain before the completion handler.
                            if (!response.isSuccess() || response.getData() == null) {
                                listener.onFailed(response.getCode(), !response.isSuccess() ? response.getErrorMessage() : "数据异常");
                                if (msgStatusState == 3) {
                                    msgStatusState = 1;
                                    fetchMsgStatusList(tgtId, convType, listener);
                                } else if (msgStatusState == 2) {
                                    msgStatusState = 1;
                                }
                            }
                            return response.isSuccess() && response.getData() != null;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<DownloadResponse<RspMsgStatusListEntity>, Observable<DownloadResponse<RspMsgStatusListEntity>>>() {
                        @Override
                        public Observable<DownloadResponse<RspMsgStatusListEntity>> call(final DownloadResponse<RspMsgStatusListEntity> response) {
                            List<MsgStatusTableEntity> list = ImEntityUtils.toMsgStatusTables(
                                    response.getData().msgStatusList, tgtId);
                            // The response is emitted again after the write, so onSuccess runs
                            // only once the statuses are stored.
                            return ImRepository.getInstance().updateMsgStatuses(list)
                                    .map(new Func1<Boolean, DownloadResponse<RspMsgStatusListEntity>>() {
                                        @Override
                                        public DownloadResponse<RspMsgStatusListEntity> call(Boolean ok) {
                                            return response;
                                        }
                                    });
                        }
                    })
                    .subscribe(new Action1<DownloadResponse<RspMsgStatusListEntity>>() {
                        @Override
                        public void call(DownloadResponse<RspMsgStatusListEntity> response) {
                            listener.onSuccess(response);
                            if (msgStatusState == 3) {
                                msgStatusState = 1;
                                fetchMsgStatusList(tgtId, convType, listener);
                            } else if (msgStatusState == 2) {
                                msgStatusState = 1;
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            // A thrown error returns the gate to 1 and drops a queued replay; the
                            // listener is not called.
                            msgStatusState = 1;
                            IKLog.e("NWIMSDK", "getRecallMsgList error" + error.toString());
                            error.printStackTrace();
                        }
                    });
        } else if (msgStatusState == 2) {
            msgStatusState = 3;
        }
    }

    /**
     * Opens the conversation from local data. It resets hasMoreHistory, remembers the extra, marks
     * the conversation read, loads latestSeqId from the stored version and reads the newest page.
     * An empty database sends the load to requestFirstScreen. Otherwise the stored page is
     * delivered at once, and requestNewMsgs fetches whatever arrived since latestSeqId.
     */
    public synchronized <T extends NWChatMessageEntity<?>> void loadLocalFirstScreen(
            final long userId,
            final NWChatMessageRequest request,
            final Class<T> entityClass,
            final ChatMessageListener<T> listener) {
        hasMoreHistory = true;
        extra = request.extra;
        markConversationRead(request.targetId, request.conversationType);

        ImRepository.getInstance()
                .getConversationVersionAsync(userId, request.targetId, request.conversationType)
                .flatMap(new Func1<Long, Observable<List<T>>>() {
                    @Override
                    public Observable<List<T>> call(Long version) {
                        // Set before the page read, so the follow-up increment fetch starts at the
                        // stored version.
                        latestSeqId = version;
                        return ImRepository.getInstance()
                                .loadChatMsgs(entityClass, IMManager.getInstance().getUserId(),
                                        request.targetId, request.conversationType, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> list) {
                        if (list.size() == 0) {
                            requestFirstScreen(request, entityClass, listener);
                        } else {
                            oldestMsgId = ImEntityUtils.minVersionId(list, oldestMsgId);
                            if (listener != null) {
                                listener.onSuccess(list, true);
                            }
                            // fromPolling is false, so this follow-up increment is logged as an
                            // ordinary pull.
                            requestNewMsgs(request, entityClass, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        error.printStackTrace();
                        if (listener != null) {
                            listener.onFailed(-1000, error.getMessage());
                        }
                        IKLog.e("NWIMSDK", error.getMessage());
                    }
                });
    }

    /**
     * Pages history from the database below oldestMsgId and turns to the server when the local
     * page is short. For example, 7 local rows with hasMoreHistory true go to
     * requestHistoryMsgsFromNet instead. Seven rows with it false are delivered, and 10 or more
     * rows are delivered whatever the flag.
     */
    public <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(
            NWChatMessageRequest request,
            Class<T> entityClass,
            ChatMessageListener<T> listener) {
        IKLog.i("NWIMSDK", "拉取历史消息：getChatMessageHistoryList");
        final long userId = IMManager.getInstance().getUserId();

        ImRepository.getInstance()
                .loadChatMsgs(entityClass, userId, request.targetId, request.conversationType, oldestMsgId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> list) {
                        if (list.size() < 10 && hasMoreHistory) {
                            requestHistoryMsgsFromNet(request, entityClass, listener);
                        } else {
                            oldestMsgId = ImEntityUtils.minVersionId(list, oldestMsgId);
                            if (listener != null) {
                                listener.onSuccess(list, hasMoreHistory);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        error.printStackTrace();
                        if (listener != null) {
                            listener.onFailed(-1000, error.getMessage());
                        }
                        IKLog.e("NWIMSDK", error.getMessage());
                    }
                });
    }

    /**
     * Caller-triggered increment pull, through the same gate as polling and pushes.
     */
    public <T extends NWChatMessageEntity<?>> void requestNewMsgsByUser(
            NWChatMessageRequest request,
            Class<T> entityClass) {
        IKLog.i("NWIMSDK", "主动拉去新增：requestNewMsgsByUser");
        requestNewMsgs(request, entityClass, false);
    }

    /**
     * Text send pipeline. It builds the local entity with content type 1 and inserts it before any
     * network call. Then, on the main thread, it marks the conversation as sending, sets status 1
     * and calls onSending before posting. Failures set status 2, report, save the entity and mark
     * the conversation failed; a parsed success goes to handleSendResult.
     */
    public final <T extends NWChatMessageEntity<?>> void sendPrivateEntity(
            String content,
            long tgtId,
            int convType,
            long msgId,
            Object ext,
            NWImSimpleUserEntity sender,
            NWImSimpleUserEntity receiver,
            Class<T> entityClass,
            SendMsgListener<T> listener) {
        final T entity = ImEntityUtils.createMessageWithContent(
                entityClass, content, 1, convType, tgtId, msgId);

        // When rejectIfInvalidTarget returns true the method stops before any database write.
        if (MessageValidator.rejectIfInvalidTarget(tgtId, convType, listener, entity)) {
            return;
        }

        ImRepository.getInstance().insertChatMessage(entity)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Object, Observable<DownloadResponse<T>>>() {
                    @Override
                    public Observable<DownloadResponse<T>> call(Object o) {
                        updateSendingConversation(entity, sender, receiver);
                        entity.status = 1;
                        if (listener != null) {
                            listener.onSending(entity);
                        }
                        return ChatNetHelper.sendMessage(content, tgtId, convType, msgId, ext, sender, receiver, entityClass);
                    }
                })
                .doOnNext(new Action1<DownloadResponse<T>>() {
                    @Override
                    public void call(DownloadResponse<T> response) {
                        // Failure handling runs in doOnNext because the filter below ends the
                        // chain for these responses before the subscriber sees them.
                        if (!response.isSuccess() && listener != null) {
                            String errorMessage = response.getErrorMessage();
                            entity.status = 2;
                            listener.onFailed(response.getCode(), errorMessage, entity);
                            // Saving stores status 2 on the message row.
                            ImRepository.getInstance().saveChatMessage(entity);
                            updateSendingConversationFailed(entity, sender, receiver);
                            IKLog.e("NWIMSDK", errorMessage);
                        } else {
                            if (response.getData() == null && listener != null) {
                                entity.status = 2;
                                listener.onFailed(-1000, "数据异常", entity);
                                ImRepository.getInstance().saveChatMessage(entity);
                                updateSendingConversationFailed(entity, sender, receiver);
                                IKLog.e("NWIMSDK", "数据异常");
                            }
                        }
                    }
                })
                .filter(new Func1<DownloadResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<T> response) {
                        return response.isSuccess() && response.getData() != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<DownloadResponse<T>, T>() {
                    @Override
                    public T call(DownloadResponse<T> response) {
                        return ImEntityUtils.parseResponseData(response, entityClass);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T resultEntity) {
                        handleSendResult(resultEntity, listener, entity, sender, receiver);
                    }
                }, new Action1<Throwable>() {
                    // A thrown error from the insert, the post or parsing settles the entity as
                    // failed, the same way as a rejected response.
                    @Override
                    public void call(Throwable error) {
                        entity.status = 2;
                        if (listener != null) {
                            listener.onFailed(-1000, error.getMessage(), entity);
                        }
                        ImRepository.getInstance().saveChatMessage(entity);
                        updateSendingConversationFailed(entity, sender, receiver);
                        error.printStackTrace();
                        IKLog.e("NWIMSDK", error.getMessage());
                    }
                });
    }

    /**
     * Image send pipeline. It resolves the file URI to a path, reads only the image bounds and
     * inserts a local entity that points at the local file. Then it checks the file, uploads it,
     * posts the uploaded URL with the same bounds, and settles the result through
     * handleSendResult.
     */
    public final <T extends NWChatMessageEntity<?>> void sendPrivateImageEntity(
            String fileUri,
            String extend,
            long tgtId,
            int convType,
            long msgId,
            Object ext,
            NWImSimpleUserEntity sender,
            NWImSimpleUserEntity receiver,
            Class<T> entityClass,
            SendMsgListener<T> listener) {
        Uri uri = Uri.parse(fileUri);
        String path = FileUriResolver.resolvePath(AppContextHolder.getInstance().getContext(), uri);
        String fileUrl = "file://" + path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating the bitmap. The
        // same values go into the local entity and into the sent content.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        final T entity = ImEntityUtils.createImageMessage(entityClass, fileUrl, extend,
                options.outWidth, options.outHeight, 2, convType, tgtId, msgId);
        if (MessageValidator.rejectIfInvalidTarget(tgtId, convType, listener, entity)) {
            return;
        }

        ImRepository.getInstance().insertChatMessage(entity)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean ok) {
                        updateSendingConversation(entity, sender, receiver);
                        boolean valid = false;
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            if (!FileUriResolver.isValidImage(path)) {
                                if (listener != null) {
                                    listener.onFailed(-1, "不是正确的图片文件，" + fileUri, entity);
                                    IKLog.e("NWIMSDK", "不是正确的图片文件，" + fileUri);
                                }
                            } else {
                                valid = true;
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(-1, "图片路径错误，或者无法解析图片路径，" + fileUri, entity);
                                IKLog.e("NWIMSDK", "图片路径错误，或者无法解析图片路径，" + fileUri);
                            }
                        }
                        if (valid && listener != null) {
                            entity.status = 1;
                            listener.onSending(entity);
                        }
                        return valid;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<DownloadResponse<ImageUploadRspEntity>>>() {
                    @Override
                    public Observable<DownloadResponse<ImageUploadRspEntity>> call(Boolean ok) {
                        // The upload runs only for files that passed the check above.
                        return ImageUploadHelper.uploadImage(new File(path));
                    }
                })
                .doOnNext(new Action1<DownloadResponse<ImageUploadRspEntity>>() {
                    @Override
                    public void call(DownloadResponse<ImageUploadRspEntity> response) {
                        if (!response.isSuccess() && listener != null) {
                            String errorMessage = response.getErrorMessage();
                            entity.status = 2;
                            listener.onFailed(response.getCode(), errorMessage, entity);
                            ImRepository.getInstance().saveChatMessage(entity);
                            updateSendingConversationFailed(entity, sender, receiver);
                            IKLog.e("NWIMSDK", errorMessage);
                        } else if ((response.getData() == null || response.getData().url == null) && listener != null) {
                            entity.status = 2;
                            listener.onFailed(-1000, "图片上传失败", entity);
                            ImRepository.getInstance().saveChatMessage(entity);
                            updateSendingConversationFailed(entity, sender, receiver);
                            IKLog.e("NWIMSDK", "图片上传失败");
                        }
                    }
                })
                .filter(new Func1<DownloadResponse<ImageUploadRspEntity>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<ImageUploadRspEntity> response) {
                        return response.isSuccess() && response.getData() != null && response.getData().url != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<DownloadResponse<ImageUploadRspEntity>, ImageUploadRspEntity>() {
                    @Override
                    public ImageUploadRspEntity call(DownloadResponse<ImageUploadRspEntity> response) {
                        return response.getData();
                    }
                })
                .flatMap(new Func1<ImageUploadRspEntity, Observable<DownloadResponse<T>>>() {
                    @Override
                    public Observable<DownloadResponse<T>> call(ImageUploadRspEntity rspEntity) {
                        NWImageContent content = new NWImageContent();
                        content.content = rspEntity.url;
                        content.extend = extend;
                        content.width = options.outWidth;
                        content.height = options.outHeight;
                        return ChatNetHelper.sendMessage(content, tgtId, convType, msgId, ext, sender, receiver, entityClass);
                    }
                })
                .filter(new Func1<DownloadResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<T> response) {
                        if (!response.isSuccess() && listener != null) {
                            String errorMessage = response.getErrorMessage();
                            entity.status = 2;
                            listener.onFailed(response.getCode(), errorMessage != null ? errorMessage : "", entity);
                            ImRepository.getInstance().saveChatMessage(entity);
                            updateSendingConversationFailed(entity, sender, receiver);
                            IKLog.e("NWIMSDK", errorMessage != null ? errorMessage : "");
                        }
                        return response.isSuccess() && response.getData() != null && response.getData() != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<DownloadResponse<T>, T>() {
                    @Override
                    public T call(DownloadResponse<T> response) {
                        return ImEntityUtils.parseResponseData(response, entityClass);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T resultEntity) {
                        handleSendResult(resultEntity, listener, entity, sender, receiver);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        entity.status = 2;
                        if (listener != null) {
                            listener.onFailed(-1000, error.getMessage(), entity);
                        }
                        ImRepository.getInstance().saveChatMessage(entity);
                        updateSendingConversationFailed(entity, sender, receiver);
                        error.printStackTrace();
                        IKLog.e("NWIMSDK", error.getMessage());
                    }
                });
    }

    /**
     * Voice send pipeline, shaped like the image one. The local entity points at the file with
     * content type 3, and the file only needs to exist. After the upload, the remote URL, duration
     * and extend are posted.
     */
    public final <T extends NWChatMessageEntity<?>> void sendPrivateVoiceEntity(
            String fileUri,
            double duration,
            String extend,
            long tgtId,
            int convType,
            long msgId,
            Object ext,
            NWImSimpleUserEntity sender,
            NWImSimpleUserEntity receiver,
            Class<T> entityClass,
            SendMsgListener<T> listener) {
        Uri uri = Uri.parse(fileUri);
        String path = FileUriResolver.resolvePath(AppContextHolder.getInstance().getContext(), uri);
        String fileUrl = "file://" + path;

        final T entity = ImEntityUtils.createVoiceMessage(entityClass, fileUrl, duration,
                extend, 3, convType, tgtId, msgId);
        if (MessageValidator.rejectIfInvalidTarget(tgtId, convType, listener, entity)) {
            return;
        }

        ImRepository.getInstance().insertChatMessage(entity)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean ok) {
                        updateSendingConversation(entity, sender, receiver);
                        boolean valid = false;
                        // Unlike images, the file content is not checked. An empty path or a
                        // missing file reports -1 and ends the chain.
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            valid = true;
                        } else {
                            if (listener != null) {
                                listener.onFailed(-1, "录音路径错误，或者无法解析录音路径，" + fileUri, entity);
                                IKLog.e("NWIMSDK", "录音路径错误，或者无法解析录音路径，" + fileUri);
                            }
                        }
                        if (valid && listener != null) {
                            entity.status = 1;
                            listener.onSending(entity);
                        }
                        return valid;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<DownloadResponse<VoiceUploadRspEntity>>>() {
                    @Override
                    public Observable<DownloadResponse<VoiceUploadRspEntity>> call(Boolean ok) {
                        return VoiceUploadHelper.uploadVoice(new File(path));
                    }
                })
                .doOnNext(new Action1<DownloadResponse<VoiceUploadRspEntity>>() {
                    @Override
                    public void call(DownloadResponse<VoiceUploadRspEntity> response) {
                        if (!response.isSuccess() && listener != null) {
                            String errorMessage = response.getErrorMessage();
                            entity.status = 2;
                            listener.onFailed(response.getCode(), errorMessage != null ? errorMessage : "", entity);
                            ImRepository.getInstance().saveChatMessage(entity);
                            updateSendingConversationFailed(entity, sender, receiver);
                            IKLog.e("NWIMSDK", errorMessage != null ? errorMessage : "");
                        } else if ((response.getData() == null || response.getData().url == null) && listener != null) {
                            entity.status = 2;
                            listener.onFailed(-1000, "录音上传失败", entity);
                            ImRepository.getInstance().saveChatMessage(entity);
                            updateSendingConversationFailed(entity, sender, receiver);
                            IKLog.e("NWIMSDK", "录音上传失败");
                        }
                    }
                })
                .filter(new Func1<DownloadResponse<VoiceUploadRspEntity>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<VoiceUploadRspEntity> response) {
                        return response.isSuccess() && response.getData() != null && response.getData().url != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<DownloadResponse<VoiceUploadRspEntity>, VoiceUploadRspEntity>() {
                    @Override
                    public VoiceUploadRspEntity call(DownloadResponse<VoiceUploadRspEntity> response) {
                        return response.getData();
                    }
                })
                .flatMap(new Func1<VoiceUploadRspEntity, Observable<DownloadResponse<T>>>() {
                    @Override
                    public Observable<DownloadResponse<T>> call(VoiceUploadRspEntity rspEntity) {
                        // Duration and extend come from the caller, and the URL from the upload
                        // response.
                        NWVoiceContent content = new NWVoiceContent();
                        content.content = rspEntity.url;
                        content.duration = duration;
                        content.extend = extend;
                        return ChatNetHelper.sendMessage(content, tgtId, convType, msgId, ext, sender, receiver, entityClass);
                    }
                })
                .filter(new Func1<DownloadResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<T> response) {
                        if (!response.isSuccess() && listener != null) {
                            String errorMessage = response.getErrorMessage();
                            entity.status = 2;
                            listener.onFailed(response.getCode(), errorMessage != null ? errorMessage : "", entity);
                            ImRepository.getInstance().saveChatMessage(entity);
                            updateSendingConversationFailed(entity, sender, receiver);
                            IKLog.e("NWIMSDK", errorMessage != null ? errorMessage : "");
                        }
                        return response.isSuccess() && response.getData() != null && response.getData() != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<DownloadResponse<T>, T>() {
                    @Override
                    public T call(DownloadResponse<T> response) {
                        return ImEntityUtils.parseResponseData(response, entityClass);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T resultEntity) {
                        handleSendResult(resultEntity, listener, entity, sender, receiver);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        entity.status = 2;
                        if (listener != null) {
                            listener.onFailed(-1000, error.getMessage(), entity);
                        }
                        ImRepository.getInstance().saveChatMessage(entity);
                        updateSendingConversationFailed(entity, sender, receiver);
                        error.printStackTrace();
                        IKLog.e("NWIMSDK", error.getMessage());
                    }
                });
    }

    /**
     * Custom send pipeline. The content type must be registered in MessageTypeRegistry; otherwise
     * the method logs and returns without calling the listener or touching the database. After
     * that it follows the text pipeline, posting the content object together with its content
     * type.
     */
    public final <T extends NWChatMessageEntity<?>, C extends BaseMessageContent> void sendCustomEntity(
            C content,
            int contentType,
            long tgtId,
            int convType,
            long msgId,
            Object ext,
            NWImSimpleUserEntity sender,
            NWImSimpleUserEntity receiver,
            Class<T> entityClass,
            SendMsgListener<T> listener) {

        if (MessageTypeRegistry.getInstance().lookup(contentType) == null) {
            IKLog.e("NWIMSDK", "\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f\u26a0\ufe0f请注册自定义消息类型");
            return;
        }

        // buildLocalMessage wraps the caller's content object under the given content type.
        final T entity = ImEntityUtils.buildLocalMessage(
                entityClass, content, contentType, convType, tgtId, msgId);
        if (MessageValidator.rejectIfInvalidTarget(tgtId, convType, listener, entity)) {
            return;
        }

        ImRepository.getInstance().insertChatMessage(entity)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Object, Observable<DownloadResponse<T>>>() {
                    @Override
                    public Observable<DownloadResponse<T>> call(Object o) {
                        updateSendingConversation(entity, sender, receiver);
                        entity.status = 1;
                        if (listener != null) {
                            listener.onSending(entity);
                        }
                        // This overload of sendMessage carries the content type, so the server
                        // receives the custom type along with the content.
                        return ChatNetHelper.sendMessage(content, contentType, tgtId, convType, msgId, ext, sender, receiver, entityClass);
                    }
                })
                .doOnNext(new Action1<DownloadResponse<T>>() {
                    @Override
                    public void call(DownloadResponse<T> response) {
                        if (!response.isSuccess() && listener != null) {
                            String errorMessage = response.getErrorMessage();
                            entity.status = 2;
                            listener.onFailed(response.getCode(), errorMessage, entity);
                            ImRepository.getInstance().saveChatMessage(entity);
                            updateSendingConversationFailed(entity, sender, receiver);
                            IKLog.e("NWIMSDK", errorMessage);
                        } else {
                            if (response.getData() == null && listener != null) {
                                entity.status = 2;
                                listener.onFailed(-1000, "数据异常", entity);
                                ImRepository.getInstance().saveChatMessage(entity);
                                updateSendingConversationFailed(entity, sender, receiver);
                                IKLog.e("NWIMSDK", "Abnormal data");
                            }
                        }
                    }
                })
                .filter(new Func1<DownloadResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<T> response) {
                        return response.isSuccess() && response.getData() != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<DownloadResponse<T>, T>() {
                    @Override
                    public T call(DownloadResponse<T> response) {
                        return ImEntityUtils.parseResponseData(response, entityClass);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T resultEntity) {
                        handleSendResult(resultEntity, listener, entity, sender, receiver);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        entity.status = 2;
                        if (listener != null) {
                            listener.onFailed(-1000, error.getMessage(), entity);
                        }
                        ImRepository.getInstance().saveChatMessage(entity);
                        updateSendingConversationFailed(entity, sender, receiver);
                        error.printStackTrace();
                        IKLog.e("NWIMSDK", error.getMessage());
                    }
                });
    }

    /**
     * Mention send pipeline. The local entity uses content type 35 with the user list and remind
     * type, and the posted NWAtContent carries the same text, users and type.
     */
    public final <T extends NWChatMessageEntity<?>> void sendAtEntity(
            String content,
            List<NWImBaseUserInfoEntity> users,
            long tgtId,
            int convType,
            long msgId,
            int remindType,
            Object ext,
            NWImSimpleUserEntity sender,
            NWImSimpleUserEntity receiver,
            Class<T> entityClass,
            SendMsgListener<T> listener) {

        final T entity = ImEntityUtils.createAtMessage(
                entityClass, content, users, 35,
                convType, remindType, tgtId, msgId);
        if (MessageValidator.rejectIfInvalidTarget(tgtId, convType, listener, entity)) {
            return;
        }

        ImRepository.getInstance().insertChatMessage(entity)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Object, Observable<DownloadResponse<T>>>() {
                    @Override
                    public Observable<DownloadResponse<T>> call(Object o) {
                        updateSendingConversation(entity, sender, receiver);
                        entity.status = 1;
                        if (listener != null) {
                            listener.onSending(entity);
                        }
                        NWAtContent atContent = new NWAtContent();
                        atContent.users = users;
                        atContent.content = content;
                        atContent.type = remindType;
                        return ChatNetHelper.sendMessage(atContent, tgtId, convType, msgId, ext, sender, receiver, entityClass);
                    }
                })
                .doOnNext(new Action1<DownloadResponse<T>>() {
                    @Override
                    public void call(DownloadResponse<T> response) {
                        if (!response.isSuccess() && listener != null) {
                            String errorMessage = response.getErrorMessage();
                            entity.status = 2;
                            listener.onFailed(response.getCode(), errorMessage != null ? errorMessage : "", entity);
                            ImRepository.getInstance().saveChatMessage(entity);
                            updateSendingConversationFailed(entity, sender, receiver);
                            IKLog.e("NWIMSDK", errorMessage != null ? errorMessage : "");
                        } else {
                            if (response.getData() == null && listener != null) {
                                entity.status = 2;
                                listener.onFailed(-1000, "数据异常", entity);
                                ImRepository.getInstance().saveChatMessage(entity);
                                updateSendingConversationFailed(entity, sender, receiver);
                                IKLog.e("NWIMSDK", "数据异常");
                            }
                        }
                    }
                })
                .filter(new Func1<DownloadResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<T> response) {
                        return response.isSuccess() && response.getData() != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<DownloadResponse<T>, T>() {
                    @Override
                    public T call(DownloadResponse<T> response) {
                        return ImEntityUtils.parseResponseData(response, entityClass);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T resultEntity) {
                        handleSendResult(resultEntity, listener, entity, sender, receiver);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        entity.status = 2;
                        if (listener != null) {
                            listener.onFailed(-1000, error.getMessage(), entity);
                        }
                        ImRepository.getInstance().saveChatMessage(entity);
                        updateSendingConversationFailed(entity, sender, receiver);
                        error.printStackTrace();
                        IKLog.e("NWIMSDK", error.getMessage());
                    }
                });
    }

    /**
     * Fetches messages newer than latestSeqId, removes the ones already stored, writes the rest
     * and hands them to the listener. Because it is synchronized and gated by newMsgState,
     * polling, pushes and explicit calls do not start a second fetch while one is running. A call
     * during a fetch queues one replay instead.
     */
    public final synchronized <T extends NWChatMessageEntity<?>> void requestNewMsgs(
            NWChatMessageRequest request,
            Class<T> entityClass,
            final boolean fromPolling) {
        IKLog.i("NWIMSDK", "请求新增:requestNewMsgs");

        // Invalid parameters return without a report, because this method has no listener to tell.
        if (MessageValidator.isInvalidParameter(request.targetId, request.conversationType)) {
            return;
        }
        // Stored so that the self-built requests from the poller and from pushes reuse it.
        extra = request.extra;
        final long userId = IMManager.getInstance().getUserId();
        if (newMsgState == 1) {
            newMsgState = 2;
            ChatNetHelper.fetchNewMessages(request.conversationType, request.targetId, latestSeqId, request.extra)
                    .filter(new Func1<DownloadResponse<MessageListPayload>, Boolean>() {
                        @Override
                        public Boolean call(DownloadResponse<MessageListPayload> response) {
                            // A failed response, or one without data, clears or replays the in-flight
                            // state here, because the check below stops the chain and the completion
                            // handler never runs for it. The listener-less path only logs; the caller
                            // is not told.
                            if (!response.isSuccess() || response.getData() == null) {
                                String errorMessage = response.getErrorMessage();
                                IKLog.e("NWIMSDK", errorMessage != null ? errorMessage : "");
                                if (newMsgState == 3) {
                                    newMsgState = 1;
                                    requestNewMsgs(request, entityClass, false);
                                } else if (newMsgState == 2) {
                                    newMsgState = 1;
                                }
                            }
                            return response.isSuccess() && response.getData() != null;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<DownloadResponse<MessageListPayload>, MessagePage<T>>() {
                        @Override
                        public MessagePage<T> call(DownloadResponse<MessageListPayload> response) {
                            // Runs on the io scheduler, so conversion, deduplication and database
                            // writes stay off the main thread.
                            List<ChatMsgTableEntity> list = ImEntityUtils.toChatMsgTables(response.getData().messages);
                            IKLog.i("NWIMSDK", "请求新增开始过滤");
                            int newCount = filterNewMessages(list, userId, request.targetId, request.conversationType);
                            // The old cursor is kept in newestSeqId before latestSeqId is reread
                            // from the database, so the subscriber can see whether the stored
                            // version moved.
                            newestSeqId = latestSeqId;
                            latestSeqId = ImRepository.getInstance().getDao()
                                    .getConversationVersion(userId, request.targetId, request.conversationType);
                            List<T> parsedList = ImEntityUtils.parseChatMessages(list, entityClass);
                            Pair ids = ImEntityUtils.extractUserAndMessageIds(parsedList);
                            // Attaches stored statuses, looked up by the message ids taken from
                            // the parsed list, to the outgoing entities.
                            ImEntityUtils.applyUserInfoAndStatus(null, ImEntityUtils.mapMsgStatusByMessageId(
                                    ImRepository.getInstance().getDao().getMsgStatuses((List) ids.second)), parsedList);
                            if (fromPolling) {
                                IKLog.i("NWIMSDK", "ImChatRepository, 长链接定时，拉取新增，过滤后的结果，数据: " + NwGson.get().toJson(parsedList));
                            }
                            return new MessagePage<>(parsedList, newCount);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<MessagePage<T>>() {
                        @Override
                        public void call(MessagePage<T> page) {
                            List<T> list = page.messages;
                            IKLog.i("NWIMSDK", "抛给业务层数据：" + NwGson.get().toJson(list));
                            notifyNewMessage(list);
                            IMManager.getInstance().userInfoRegistry.cacheMessageUsers(list);
                            // A queued call replays now; otherwise the gate returns to idle.
                            if (newMsgState == 3) {
                                newMsgState = 1;
                                requestNewMsgs(request, entityClass, false);
                            } else if (newMsgState == 2) {
                                newMsgState = 1;
                                // A batch of 15 or more new rows that also moved the stored
                                // version triggers another pull. For example, 20 new rows that
                                // move the version from 100 to 120 pull again. Twenty rows that
                                // leave it at 100 stop, so an unchanged version cannot cause a
                                // loop.
                                if (page.count >= 15 && (newestSeqId != latestSeqId)) {
                                    requestNewMsgs(request, entityClass, false);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            // An error returns the gate to idle, and a queued replay is dropped.
                            newMsgState = 1;
                            IKLog.e("NWIMSDK", error.getMessage());
                            error.printStackTrace();
                        }
                    });
        } else if (newMsgState == 2) {
            newMsgState = 3;
        }
    }

    /**
     * Removes from list the messages already stored since latestSeqId, writes the rest sorted by
     * time and returns how many remain. A message without a sequenceId is matched by messageId;
     * one with a sequenceId is matched by sequenceId. If that stored match has messageId 0, the
     * incoming copy is saved first. For example, incoming 5, 6, 7 against stored 5 (messageId 0)
     * and 6: 5 is saved and removed, 6 is removed, 7 is written, and 1 is returned.
     */
    public final synchronized int filterNewMessages(List<ChatMsgTableEntity> list,
                                                    long userId, long tgtId, int convType) {
        if (list.size() > 0) {
            IKLog.i("NWIMSDK", "过滤前：" + NwGson.get().toJson(list));
            List<ChatMsgTableEntity> local = ImRepository.getInstance()
                    .getChatMsgsSync(userId, tgtId, convType, latestSeqId);
            IKLog.i("NWIMSDK", "数据库消息sequenceId：" + NwGson.get().toJson(local));
            Iterator<ChatMsgTableEntity> it = list.iterator();
            while (it.hasNext()) {
                ChatMsgTableEntity msg = it.next();
                for (ChatMsgTableEntity dbMsg : local) {
                    if (msg.sequenceId == 0) {
                        if (msg.messageId == dbMsg.messageId) {
                            it.remove();
                        }
                    } else {
                        if (msg.sequenceId == dbMsg.sequenceId) {
                            if (dbMsg.messageId == 0) {
                                ImRepository.getInstance().saveChatMsgAsync(msg);
                            }
                            it.remove();
                        }
                    }
                }
            }
        }

        // With nothing left, no write happens and 0 is returned.
        if (!list.isEmpty()) {
            ImEntityUtils.sortChatMsgTablesByTime(list);
            IKLog.i("NWIMSDK", "过滤后：" + NwGson.get().toJson(list));
            ImRepository.getInstance().getDao().updateChatMsgs(list);
        }
        return list.size();
    }

    /**
     * Returns true when a row with the same messageId and sequenceId is already stored; otherwise
     * it inserts msg and returns false. A null msg returns false without touching the database.
     * handleLongConnMsg reads false as a new message.
     */
    public synchronized boolean insertIfAbsent(ChatMsgTableEntity msg,
                                               long userId, long tgtId, int convType) {
        if (msg != null) {
            ChatMsgTableEntity existing = ImRepository.getInstance()
                    .getChatMsgAsync(userId, tgtId, convType, msg.messageId, msg.sequenceId);
            if (existing != null) {
                return true;
            }
            ImRepository.getInstance().getDao().insertChatMsg(msg);
        }
        return false;
    }

    /**
     * Fetches server history from seqId and the stored message ids from the same point, removes
     * the server messages already stored, and writes and parses the rest. The result goes to
     * notifyNewMessage and to the consumer. A server failure yields an empty list; a thrown error
     * hands the consumer an empty list but skips notifyNewMessage. For example, with server
     * messages a, b, c and a and c stored, only b is written and delivered.
     */
    public final <T extends NWChatMessageEntity<?>> void fixLostHistoryMsgOnDb(
            long tgtId,
            int convType,
            long seqId,
            Class<T> entityClass,
            final Consumer<List<T>> consumer) {
        IKLog.i("NWIMSDK", "修复丢失的历史记录数据:fixLostHistoryMsgOnDb");
        final long userId = IMManager.getInstance().getUserId();
        // zip waits for both the local id list and the server response before merging them.
        Observable.zip(
                ImRepository.getInstance().loadMsgIds(userId, tgtId, convType, seqId),
                ChatNetHelper.fetchHistoryMessages(convType, tgtId, seqId, null),
                new Func2<List<Long>, DownloadResponse<MessageListPayload>, List<T>>() {
                    @Override
                    public List<T> call(List<Long> ids, DownloadResponse<MessageListPayload> response) {
                        List<T> result = new ArrayList<>();
                        if (response.isSuccess()
                                && response.getData() != null
                                && response.getData().messages != null) {
                            List<ChatMsgTableEntity> list =
                                    ImEntityUtils.toChatMsgTables(response.getData().messages);
                            Iterator<ChatMsgTableEntity> it = list.iterator();
                            Set<Long> idSet = new HashSet<>(ids);
                            while (it.hasNext()) {
                                ChatMsgTableEntity msg = it.next();
                                if (msg != null && idSet.contains(msg.messageId)) {
                                    it.remove();
                                }
                            }
                            if (!list.isEmpty()) {
                                ImRepository.getInstance().getDao().updateChatMsgs(list);
                                result = ImEntityUtils.parseChatMessages(list, entityClass);
                            }
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> list) {
                        notifyNewMessage(list);
                        if (consumer != null) {
                            consumer.accept(list);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        error.printStackTrace();
                        if (consumer != null) {
                            consumer.accept(new ArrayList<T>());
                        }
                    }
                });
    }

    /**
     * Group push handling, where prev_msg_info names the message before this one. If
     * ImEntityUtils.isLessThan reports the stored conversation version behind that one, an
     * increment pull runs instead of storing the push. Otherwise the pushed message is inserted
     * directly and, if it is new, delivered and the poller started. A missing prev_msg_info or
     * version_id throws JSONException, and the push is dropped.
     */
    public final void handleLongConnMsg(JSONObject object) {
        Observable.just(object)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<JSONObject, Boolean>() {
                    @Override
                    public Boolean call(JSONObject o) {
                        return null != o;
                    }
                })
                .doOnNext(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject json) {
                        try {
                            JSONObject prev = json.getJSONObject("prev_msg_info");
                            // Locks the same monitor as requestNewMsgs, filterNewMessages and
                            // insertIfAbsent, so the version check and the insert do not
                            // interleave with an increment write.
                            synchronized (ChatRepository.this) {
                                if (prev != null) {
                                    long prevVersion = prev.getLong("version_id");
                                    long userId = IMManager.getInstance().getUserId();
                                    long latestVersion = ImRepository.getInstance().getDao()
                                            .getConversationVersion(userId, targetId, conversationType);
                                    if (ImEntityUtils.isLessThan(latestVersion, prevVersion)) {
                                        NWChatMessageRequest request = new NWChatMessageRequest();
                                        request.conversationType = conversationType;
                                        request.targetId = targetId;
                                        request.extra = extra;
                                        IKLog.i("NWIMSDK", "请求新增");
                                        requestNewMsgs(request, messageClass, true);
                                    } else {
                                        ChatMsgTableEntity msg = ChatMsgTableEntity.fromJson(json.toString());
                                        if (null != msg) {
                                            IKLog.i("NWIMSDK", "长链接开始过滤");
                                            // Only a message not already stored is pushed to the
                                            // UI, so a message that an increment pull already
                                            // stored is not shown twice.
                                            if (!insertIfAbsent(msg, userId, msg.targetId, msg.conversationType)) {
                                                pushLongConnMessage(json);
                                                // Starts the 5-second increment polling configured
                                                // in startPollingAndListening.
                                                poller.start();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            IKLog.e("NWIMSDK", "error = :" + e.toString());
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Builds an increment request from the open conversation's fields and extra; dispatchPush uses
     * it for conversation type 1.
     */
    public final void requestNewMsgsFromPush() {
        NWChatMessageRequest request = new NWChatMessageRequest();
        request.conversationType = conversationType;
        request.targetId = targetId;
        request.extra = extra;
        IKLog.i("NWIMSDK", "请求新增");
        requestNewMsgs(request, messageClass, true);
    }


    /**
     * Posts the failed-send conversation update to the io scheduler and returns at once.
     */
    public final <T extends NWChatMessageEntity<?>> void updateSendingConversationFailed(
            final T entity,
            final NWImSimpleUserEntity sender,
            final NWImSimpleUserEntity receiver) {
        IKLog.i("NWIMSDK", "通知回话显示发送失败:updateSendingConversation");
        Observable.just(0).subscribeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer i) {
                IMManager.getInstance().chatManager
                        .updateSendingConversationFailed(entity, sender, receiver);
            }
        });
    }

    /**
     * Posts the after-delete conversation update to the io scheduler and returns at once. The flag
     * and seqId come from the delete paths in deleteMessage, or are true and 0 after clearing.
     */
    public final void updateConversationForDelMsg(
            final boolean flag,
            final long seqId,
            final long tgtId,
            final int convType) {
        IKLog.i("NWIMSDK", "删除最新消息通知会话更新:updateConversationForDelMsg");
        Observable.just(0).subscribeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer i) {
                IMManager.getInstance().chatManager
                        .updateConversationForDelMsg(flag, seqId, tgtId, convType);
            }
        });
    }

    /**
     * Deletes one message. A messageId of 0 removes only the local row, with no server call;
     * otherwise the server delete comes first and the local row is removed after it succeeds.
     */
    public void deleteMessage(NWDeleteMessageRequest request, OnDeleteMessageListener listener) {
        IKLog.i("NWIMSDK", "删除单个消息:deleteMessage");

        if (MessageValidator.isInvalidParameter(request.targetId, request.conversationType)) {
            listener.onFailed(-1001, "invalid parameters");
            return;
        }

        final long userId = IMManager.getInstance().getUserId();
        if (request.messageId == 0) {
            ImRepository.getInstance()
                    .getMsgCountAsync(userId, request.targetId, request.conversationType)
                    .filter(new Func1<Long, Boolean>() {
                        @Override
                        public Boolean call(Long count) {
                            // A null count reports not found and ends the chain.
                            if (count == null && listener != null) {
                                listener.onFailed(-1, "this message is not found");
                            }
                            return count != null;
                        }
                    })
                    .map(new Func1<Long, Boolean>() {
                        @Override
                        public Boolean call(Long count) {
                            ImRepository.getInstance().getDao()
                                    .deleteMsgs(request.messageId, request.sequenceId);
                            // When the request's sequenceId equals the counted value, the
                            // conversation is updated with the version read after the delete.
                            if (request.sequenceId == count) {
                                long prevVersion = ImRepository.getInstance().getDao()
                                        .getMsgVersionId(userId, request.targetId, request.conversationType);
                                updateConversationForDelMsg(true, prevVersion, request.targetId, request.conversationType);
                            }
                            return true;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean ok) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            error.printStackTrace();
                            if (listener != null) {
                                listener.onFailed(-1, error.getMessage());
                            }
                        }
                    });
        } else {
            ChatNetHelper.deleteMessage(request.targetId, request.messageId,
                            request.conversationType, request.extra)
                    .filter(new Func1<DownloadResponse<RspBaseEntity>, Boolean>() {
                        @Override
                        public Boolean call(DownloadResponse<RspBaseEntity> response) {
                            if (!response.isSuccess() && listener != null) {
                                String errorMessage = response.getErrorMessage();
                                listener.onFailed(response.getCode(), errorMessage != null ? errorMessage : "");
                            }
                            return response.isSuccess();
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<DownloadResponse<RspBaseEntity>, Pair<Boolean, Long>>() {
                        @Override
                        public Pair<Boolean, Long> call(DownloadResponse<RspBaseEntity> response) {
                            // Versions read before and after the local delete show whether the
                            // stored version changed. For example, 120 before and 118 after gives
                            // (true, 118), and 120 both times gives (false, 120).
                            long prevVersion = ImRepository.getInstance().getDao()
                                    .getMsgVersionId(userId, request.targetId, request.conversationType);
                            ImRepository.getInstance().getDao()
                                    .deleteMsgs(request.messageId, request.sequenceId);
                            long currentVersion = ImRepository.getInstance().getDao()
                                    .getMsgVersionId(userId, request.targetId, request.conversationType);
                            return Pair.create(prevVersion != currentVersion, currentVersion);
                        }
                    })
                    .map(new Func1<Pair<Boolean, Long>, Boolean>() {
                        @Override
                        public Boolean call(Pair<Boolean, Long> pair) {
                            updateConversationForDelMsg(pair.first, pair.second,
                                    request.targetId, request.conversationType);
                            return true;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean ok) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            error.printStackTrace();
                            if (listener != null) {
                                listener.onFailed(-1, error.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Settles a send. A response entity that passes isValidChatMessage is saved and reported, and
     * the conversation list is refreshed. Otherwise the local entity is marked failed (status 2),
     * reported as -1000, saved, and its conversation shown as failed.
     */
    public final <T extends NWChatMessageEntity<?>> void handleSendResult(
            T resultEntity,
            SendMsgListener<T> listener,
            T localEntity,
            NWImSimpleUserEntity sender,
            NWImSimpleUserEntity receiver) {
        if (MessageValidator.isValidChatMessage(resultEntity)) {
            ImRepository.getInstance().saveChatMessage(resultEntity);
            if (listener != null) {
                listener.onSuccess(resultEntity);
            }
            notifyConversationRefresh();
        } else {
            localEntity.status = 2;
            if (listener != null) {
                listener.onFailed(-1000, "数据异常", localEntity);
            }
            ImRepository.getInstance().saveChatMessage(localEntity);
            updateSendingConversationFailed(localEntity, sender, receiver);
        }
    }

    /**
     * Clears the conversation on the server, then updates its stored conversation row and
     * announces the change with version 0. latestSeqId is reset so that the next increment fetch
     * starts from 0.
     */
    public void clearConversationMessage(
            NWClearConversationMessageRequest request,
            OnClearConversationMessageListener listener) {
        IKLog.i("NWIMSDK", "清除所有回话:clearConversationMessage");
        final long userId = IMManager.getInstance().getUserId();

        if (MessageValidator.isInvalidParameter(request.targetId, request.conversationType)) {
            listener.onFailed(-1001, "invalid parameters");
            return;
        }

        ConversationNetHelper.clearConversationMessage(
                        userId, request.targetId, request.conversationType, request.extra)
                .filter(new Func1<DownloadResponse<NWRspClearConversationMessageEntity>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<NWRspClearConversationMessageEntity> response) {
                        if (!response.isSuccess() && listener != null) {
                            String errorMessage = response.getErrorMessage();
                            listener.onFailed(response.getCode(), errorMessage != null ? errorMessage : "");
                        }
                        return response.isSuccess();
                    }
                })
                .map(new Func1<DownloadResponse<NWRspClearConversationMessageEntity>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<NWRspClearConversationMessageEntity> response) {
                        ImRepository.getInstance().getDao()
                                .updateConversation(userId, request.targetId, request.conversationType);
                        updateConversationForDelMsg(true, 0, request.targetId, request.conversationType);
                        return true;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ok) {
                        latestSeqId = 0;
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        if (listener != null) {
                            listener.onFailed(-1, error.getMessage());
                        }
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Recalls a message on the server after checking the target, type and message id. When the
     * server marks the recalled message as the last one, updateConversationForRecall runs before
     * the status entity reaches the listener.
     */
    public void recallMessage(NWRecallMessageRequest request, OnRecallListener listener) {
        IKLog.i("NWIMSDK", "撤回消息:recallMessage");

        if (MessageValidator.isInvalidMessageId(request.targetId, request.conversationType, request.messageId)) {
            listener.onFailed(-1001, "invalid parameters");
            return;
        }

        ChatNetHelper.recallMessage(request.targetId, request.messageId,
                        request.conversationType, request.extra)
                .filter(new Func1<DownloadResponse<NWMsgStatusEntity>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<NWMsgStatusEntity> response) {
                        if (!response.isSuccess() && listener != null) {
                            String errorMessage = response.getErrorMessage();
                            listener.onFailed(response.getCode(), errorMessage == null ? "" : errorMessage);
                        }
                        return response.isSuccess() && response.getData() != null;
                    }
                })
                .map(new Func1<DownloadResponse<NWMsgStatusEntity>, NWMsgStatusEntity>() {
                    @Override
                    public NWMsgStatusEntity call(DownloadResponse<NWMsgStatusEntity> response) {
                        if (response.getData().isLastMsg) {
                            updateConversationForRecall(request.targetId, request.conversationType);
                        }
                        return response.getData();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NWMsgStatusEntity>() {
                    @Override
                    public void call(NWMsgStatusEntity entity) {
                        if (listener != null) {
                            listener.onSuccess(entity);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        if (listener != null) {
                            listener.onFailed(-1, error.getMessage());
                        }
                        error.printStackTrace();
                    }
                });
    }
}
