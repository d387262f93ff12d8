/*
 * Gives the app one shared entry point to the instant-messaging service. get() returns the single
 * instance held by SingletonHolder, and init(Context) must run before anything else: it creates
 * the NvwaImServiceImpl and ImFlutterServiceImpl backends and initializes the first with the
 * context. Every public instance method other than init runs ImPreconditions.checkState on the
 * hasInt flag, then forwards its arguments unchanged to proxImService. None of these methods
 * returns a value, so any outcome can reach the caller only through the listener it forwards.
 * Typed calls pass a Class token with a listener declared on the same type, so the caller picks
 * the entity subclass it works with.
 */
package im.sdk.facade;

import android.content.Context;

import com.obronix.common.newimcomponent.api.NvwaImService;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterServiceImpl;
import com.obronix.common.newimcomponent.api.flutter.NvwaImFlutterService;
import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ConversationListListener;
import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.listener.ConversationTopStatusListener;
import com.obronix.common.newimcomponent.api.listener.ConversationsNotificationListener;
import com.obronix.common.newimcomponent.api.listener.GetConversationsWithTargetIdsListener;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.listener.MessageDraftListener;
import com.obronix.common.newimcomponent.api.listener.OnClearAllUnreadListener;
import com.obronix.common.newimcomponent.api.listener.OnClearConversationMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnDeleteMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnMsgStatusListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnNewConversationListener;
import com.obronix.common.newimcomponent.api.listener.OnRecallListener;
import com.obronix.common.newimcomponent.api.listener.OnUserUpdateListenerListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.listener.TotalUnreadCountChangeListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWRspDeleteConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspTotalUnReadCountEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWClearConversationMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWClearDraftRequest;
import com.obronix.common.newimcomponent.api.model.request.NWConversationListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWConversationTopStatusRequest;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteConversationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetConversationWithTargetIdRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWRecallMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSaveDraftRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupVoiceMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateVoiceMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendTextAtMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSetConversationNotificationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.api.model.response.NWGroupInfoEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspDismissGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspQuitGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspjoinGroupEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import app.im.nvwa.NvwaImServiceImpl;
import im.sdk.facade.util.ImPreconditions;

/**
 * IM SDK 入口，初始化后将所有调用转发给IM服务
 */
public class ImSdkManager {
    /**
     * Set to true by the first init call, just before the backends are created; every forwarding
     * method checks it. Only init assigns it in this class, but it is public and can be changed
     * from outside.
     */
    public boolean hasInt = false;
    /**
     * Backend that receives every forwarded call. It is null until init runs, which is why each
     * method checks hasInt before using it.
     */
    public NvwaImService proxImService;
    /**
     * Flutter-side backend created in init next to proxImService. Nothing in this class calls it,
     * so it is only reached through this public field.
     */
    public NvwaImFlutterService proxFlutterImService;


    /**
     * The constructor is public and does no setup. An instance made here is separate from the
     * shared one returned by get(), and it needs its own init call.
     */
    public ImSdkManager() {
    }

    /**
     * Returns the instance held by SingletonHolder. The JVM initializes that holder class once, on
     * first use, so every caller of get() receives the same object.
     */
    public static ImSdkManager get() {
        return ImSdkManager.SingletonHolder.getInstance();
    }

    /**
     * Must be called once before any other method, with an Android Context. The context is handed
     * only to proxImService.init; the Flutter backend receives nothing here.
     */
    public void init(Context app) {
        // Guard against a repeat call: a second init returns before any new backend is created, so
        // the first pair of services and their state stay in place.
        if (hasInt) {
            // The message says the SDK must not be initialized twice. The condition passed is the
            // constant true, and the early return below is what stops the repeat.
            ImPreconditions.checkState(true, "请不要重复初始化ImSdk");
            return;
        }
        // The flag is raised before the backends are built, so it reads true by the time
        // proxImService.init runs.
        hasInt = true;
        // proxImService is assigned before its init call on the next lines; any method reached
        // through the manager during that call would find the field already set.
        proxImService = new NvwaImServiceImpl();
        proxFlutterImService = new ImFlutterServiceImpl();
        // Only the main IM backend is initialized with the context. After this returns, the
        // forwarding methods can reach a backend that has been set up.
        proxImService.init(app);
    }


    /**
     * 注册消息内容类型
     *
     * @param type    消息类型
     * @param creator 消息内容类
     */
    public <T extends BaseMessageContent> void registerContentType(int type, final Class<T> creator) {
        // This check appears in every forwarding method. It runs before proxImService is touched,
        // because that field stays null until init has run.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        // Registers a content class under an int type for the backend. The bound on T limits
        // creator to subclasses of BaseMessageContent.
        proxImService.registerContentType(type, creator);
    }


    /**
     * 使用用户信息登录
     */
    public <T extends NWImBaseUserInfoEntity> void login(T userInfo) {
        // Passes the whole user-info object through unchanged. T only has to extend
        // NWImBaseUserInfoEntity, so callers can log in with their own subclass.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.login(userInfo);
    }

    /**
     * 使用用户id登录
     *
     * @param userId  用户id
     * @param userSig usersig
     */
    @Deprecated
    public void login(long userId, Object userSig) {
        // The older login path, kept for compatibility and marked deprecated. userSig is typed
        // Object here and is forwarded exactly as given.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.login(userId, userSig);
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Forwards with no arguments; the manager keeps no login state of its own to reset.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.logout();
    }

    /**
     * 注册IM连接状态监听
     */
    public void registerLongConnectionListener(ImLongConnectionListener listener) {
        // Connection-state listener, registered by reference. Pass the same object to
        // unRegisterImLongConnectionListener to remove it later.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.registerLongConnectionListener(listener);
    }

    /**
     * 取消注册IM连接状态监听
     */
    public void unRegisterImLongConnectionListener(ImLongConnectionListener listener) {
        // The name differs from the register method (it has an extra Im), but it forwards to the
        // backend method of the same name.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.unRegisterImLongConnectionListener(listener);
    }

    /**
     * 注册新消息监听
     */
    public <T extends NWChatMessageEntity<?>> void registerNewChatMessageListener(long targetId, int convType, Class<T> messageCls, OnNewChatMessageListener<T> listener) {
        // The listener is scoped by targetId and convType. messageCls and the listener share T, so
        // messages handed to this listener are typed as the caller's message subclass.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.registerNewChatMessageListener(targetId, convType, messageCls, listener);
    }

    /**
     * 注册新会话
     */
    public <T extends NWConversationEntity<?, ?>> void registerConversationListener(Class<T> conCls, OnNewConversationListener<T> listener) {
        // The conversation class token fixes the type the listener receives, in the same way as
        // the message listeners.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.registerConversationListener(conCls, listener);
    }

    /**
     * 取消注册新会话监听
     */
    public void unRegisterNewConversationListener(OnNewConversationListener<?> listener) {
        // Takes a wildcard listener, so a listener registered for any conversation subclass can be
        // passed.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.unRegisterNewConversationListener(listener);
    }

    /**
     * 取消注册新消息监听
     */
    public void unRegisterNewChatMessageListener() {
        // Takes no arguments, unlike its register counterpart, which takes targetId, convType and
        // a listener. Which registrations are removed is decided by the backend.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.unRegisterNewChatMessageListener();
    }

    /**
     * 注册未读总数监听
     */
    public void registerTotalUnReadCountListener(TotalUnreadCountChangeListener listener) {
        // Registered by reference; keep the same object to pass to
        // unRegisterTotalUnReadCountListener.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.registerTotalUnReadCountListener(listener);
    }

    /**
     * 注销未读总数监听
     */
    public void unRegisterTotalUnReadCountListener(TotalUnreadCountChangeListener listener) {
        // Removes by the listener reference passed in, so it must be the same object that was
        // registered.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.unRegisterTotalUnReadCountListener(listener);
    }

    /**
     * 获取会话列表
     */
    public <T extends NWConversationEntity<?, ?>> void getConversationList(NWConversationListRequest req, Class<T> conCls, ConversationListListener<T> listener) {
        // Asynchronous: the list comes back only through the listener, built as instances of
        // conCls.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.getConversationList(req, conCls, listener);
    }

    /**
     * 获取历史会话列表
     */
    public <T extends NWConversationEntity<?, ?>> void getConversationHistoryList(NWConversationListRequest req, Class<T> conCls, ConversationListListener<T> listener) {
        // Same request type and listener type as getConversationList, but forwarded to the
        // backend's history variant.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.getConversationHistoryList(req, conCls, listener);
    }

    /**
     * 根据targetId批量获取会话
     */
    public <T extends NWConversationEntity<?, ?>> void getConversationsWithTargetIds(NWGetConversationWithTargetIdRequest req, Class<T> conCls, GetConversationsWithTargetIdsListener<T> listener) {
        // The target ids travel inside the request object; this method does not look at them or
        // check them.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.getConversationsWithTargetIds(req, conCls, listener);
    }


    /**
     * 设置会话通知状态
     */
    public void setConversationNotificationStatus(NWSetConversationNotificationRequest req, ConversationsNotificationListener listener) {
        // This call has no class token, and the listener type is not generic.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.setConversationNotificationStatus(req, listener);
    }

    /**
     * 设置会话置顶
     */
    public <T extends NWConversationEntity<?, ?>> void updateConversationTopStatus(NWConversationTopStatusRequest req, Class<T> conCls, ConversationTopStatusListener<T> listener) {
        // Typed like the other conversation calls, so the listener gets back the caller's
        // conversation subclass.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.updateConversationTopStatus(req, conCls, listener);
    }

    /**
     * 获取聊天消息列表
     */
    public <T extends NWChatMessageEntity<?>> void getChatMessageList(NWChatMessageRequest req, Class<T> messageCls, ChatMessageListener<T> listener) {
        // Results arrive through the listener, typed by messageCls.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.getChatMessageList(req, messageCls, listener);
    }

    /**
     * 获取历史聊天消息
     */
    public <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(NWChatMessageRequest req, Class<T> messageCls, ChatMessageListener<T> listener) {
        // Takes the same request as getChatMessageList but is forwarded to the history variant.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.getChatMessageHistoryList(req, messageCls, listener);
    }

    /**
     * 标记会话消息已读
     */
    public <T extends NWRspMarkConversationReadEntity<?>> void markConversationMessageRead(NWMarkConversationReadRequest req, Class<T> messageCls, CommonListener<T> listener) {
        // Although the parameter is named messageCls, its bound is the mark-read response entity,
        // so it selects the type of the response, not of a message.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.markConversationMessageRead(req, messageCls, listener);
    }


    /**
     * 获取会话消息总未读数
     */
    public <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest req, Class<T> messageCls, CommonListener<T> listener) {
        // As with mark-read, the class token names the unread-count response subtype that the
        // CommonListener receives.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.getTotalUnreadCount(req, messageCls, listener);
    }

    /**
     * 发送单聊文字
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(NWSendPrivateTextMsgRequest req, Class<T> messageCls, SendMsgListener<T> listener) {
        // Send calls share one pattern: a request, a message class token, and a SendMsgListener
        // typed on that class.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.sendPrivateTextMessage(req, messageCls, listener);
    }

    /**
     * 发送单聊图片
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(NWSendPrivateImageMsgRequest req, Class<T> messageCls, SendMsgListener<T> listener) {
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.sendPrivateImageMessage(req, messageCls, listener);
    }

    /**
     * 发送单聊语音
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateVoiceMessage(NWSendPrivateVoiceMsgRequest req, Class<T> messageCls, SendMsgListener<T> listener) {
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.sendPrivateVoiceMessage(req, messageCls, listener);
    }

    /**
     * 发送单聊自定义消息
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(NWSendPrivateCustomMsgRequest<?> req, Class<T> messageCls, SendMsgListener<T> listener) {
        // The request's payload type is a wildcard, so custom requests with any content type can
        // be sent through here.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.sendPrivateCustomMessage(req, messageCls, listener);
    }

    /**
     * 发送群聊文字
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(NWSendGroupTextMsgRequest req, Class<T> messageCls, SendMsgListener<T> listener) {
        // The group send methods mirror the private ones, each taking its own request type.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.sendGroupTextMessage(req, messageCls, listener);
    }

    /**
     * 发送群聊图片
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(NWSendGroupImageMsgRequest req, Class<T> messageCls, SendMsgListener<T> listener) {
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.sendGroupImageMessage(req, messageCls, listener);
    }

    /**
     * 发送群聊语音
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupVoiceMessage(NWSendGroupVoiceMsgRequest req, Class<T> messageCls, SendMsgListener<T> listener) {
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.sendGroupVoiceMessage(req, messageCls, listener);
    }

    /**
     * 发送群聊自定义消息
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(NWSendGroupCustomMsgRequest<?> req, Class<T> messageCls, SendMsgListener<T> listener) {
        // Like the private custom send, this takes a custom request with a wildcard payload type.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.sendGroupCustomMessage(req, messageCls, listener);
    }

    /**
     * 删除会话
     */
    public <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest req, Class<T> messageCls, CommonListener<T> listener) {
        // The class token selects the delete-conversation response subtype that the CommonListener
        // receives.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.deleteConversation(req, messageCls, listener);
    }

    /**
     * 全部会话标记已读
     */
    public void clearConversationAllUnread(OnClearAllUnreadListener listener) {
        // Covers every conversation, so it takes no request, only a listener.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.clearConversationAllUnread(listener);
    }

    /**
     * 清除会话消息
     */
    public void clearConversationMessage(NWClearConversationMessageRequest req, OnClearConversationMessageListener listener) {
        // Clears the messages of the conversation described by the request; the conversation
        // itself is removed only through deleteConversation.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.clearConversationMessage(req, listener);
    }

    /**
     * 删除消息
     */
    public void deleteMessage(NWDeleteMessageRequest req, OnDeleteMessageListener listener) {
        // Has no class token; the listener type is fixed.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.deleteMessage(req, listener);
    }

    /**
     * 撤回消息
     */
    public void recallMessage(NWRecallMessageRequest req, OnRecallListener listener) {
        // The recall request and its listener are forwarded as given.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.recallMessage(req, listener);
    }

    /**
     * 注册消息状态监听
     */
    public void registerMsgStatusListener(OnMsgStatusListener listener) {
        // Only this registration passes a listener; the matching unregister call takes none.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.registerMsgStatusListener(listener);
    }

    /**
     * 取消注册消息状态监听
     */
    public void unregisterMsgStatusListener() {
        // Takes no argument, so it cannot pick out one listener; which registrations are removed
        // is up to the backend.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.unregisterMsgStatusListener();
    }


    /**
     * 注册会话属性更新监听
     **/
    public <T extends NWConversationEntity<?, ?>> void registerConversationPropertyUpdateListener(Class<T> conCls, ConversationPropertyUpdateListener<T> listener) {
        // Typed by conCls so the property-update listener receives the caller's conversation
        // subclass.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.registerConversationPropertyUpdateListener(conCls, listener);
    }

    /**
     * 取消注册会话属性更新监听
     **/
    public void unRegisterConversationPropertyUpdateLister() {
        // No argument, so it cannot target one listener; the method name ends in "Lister" just as
        // the backend's does.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.unRegisterConversationPropertyUpdateLister();
    }

    /**
     * 插入消息
     */
    public <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(NWInsertMessageRequest<C> req, Class<T> messageCls, CommonListener<T> listener) {
        // C is the content type carried by the insert request and T is the message type handed
        // back. The two are separate, so the content and the message subclasses can be chosen
        // independently.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.insertMessage(req, messageCls, listener);
    }

    /***
     * 保存文本草稿
     */
    public void saveTextMessageDraft(NWSaveDraftRequest req, MessageDraftListener listener) {
        // Saves a text draft; clearTextMessageDraft removes it again.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.saveTextMessageDraft(req, listener);
    }

    /***
     * 清除会话草稿接口
     */
    public void clearTextMessageDraft(NWClearDraftRequest req, MessageDraftListener listener) {
        // Uses a separate clear request rather than saving an empty draft.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.clearTextMessageDraft(req, listener);
    }

    /**
     * 发送@消息
     */
    public <T extends NWChatMessageEntity<?>> void sendTextAtMessage(NWSendTextAtMsgRequest req, Class<T> messageCls, SendMsgListener<T> listener) {
        // Same shape as the other send calls, with its own request type.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.sendTextAtMessage(req, messageCls, listener);
    }

    /**
     * 重新发送私聊消息
     */
    public <T extends NWChatMessageEntity<?>> void resendPrivateMsg(NWResendPrivateMsgRequest<T> req, SendMsgListener<T> listener) {
        // No class token here: the request is typed on T, so the message it carries sets the
        // listener's type.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.resendPrivateMsg(req, listener);
    }

    /**
     * 重新发送群聊消息
     */
    public <T extends NWChatMessageEntity<?>> void resendGroupMsg(NWResendGroupMsgRequest<T> req, SendMsgListener<T> listener) {
        // The group counterpart of resendPrivateMsg, where T again comes from the request.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.resendGroupMsg(req, listener);
    }

    /**
     * 创建群
     */
    public <T extends NWGroupInfoEntity<?>> void createGroup(NWCreateGroupRequest req, Class<T> clazz, CommonListener<T> listener) {
        // The created group's info reaches the listener as an instance of clazz.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.createGroup(req, clazz, listener);
    }

    /**
     * 加群
     */
    public <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest req, Class<T> clazz, CommonListener<T> listener) {
        // Each group operation has its own response bound on T, which clazz has to satisfy.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.joinGroup(req, clazz, listener);
    }

    /**
     * 退群
     */

    public <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest req, Class<T> clazz, CommonListener<T> listener) {
        // Forwards the quit request, response class token and listener unchanged.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.quitGroup(req, clazz, listener);
    }

    /**
     * 解散群
     */
    public <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest req, Class<T> clazz, CommonListener<T> listener) {
        // Forwards with the dismiss response subtype chosen by clazz.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.dismissGroup(req, clazz, listener);
    }

    /**
     * 踢群人员
     */
    public <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(NWKickoutGroupRequest req, Class<T> clazz, CommonListener<T> listener) {
        // Forwards with the kick-out response subtype chosen by clazz.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.kickoutGroup(req, clazz, listener);
    }

    /**
     * 群人员列表
     */
    public <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(NWGetGroupMemberListRequest req, Class<T> clazz, CommonListener<T> listener) {
        // The member-list response takes two type arguments; clazz fixes the caller's concrete
        // subclass.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.getGroupMemberList(req, clazz, listener);
    }


    /**
     * 注册用户信息更新回调
     */
    public <T extends NWImBaseUserInfoEntity> void registerUserUpdateListener(Class<T> user, OnUserUpdateListenerListener<T> listener) {
        // The user class token and the listener share T, so updates arrive as the caller's user
        // subclass.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.registerUserUpdateListener(user, listener);
    }

    /**
     * 取消注册用户信息更新回调
     */
    public <T extends NWImBaseUserInfoEntity> void unRegisterUserUpdateListener(OnUserUpdateListenerListener<T> listener) {
        // T here comes only from the listener argument; no class token is needed to unregister.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.unRegisterUserUpdateListener(listener);
    }

    /**
     * 手动更新用户信息
     */
    public <T extends NWImBaseUserInfoEntity> void updateUserModel(T data) {
        // Forwards the caller's user model as given, unlike the automatic updates that come
        // through the registered listener.
        ImPreconditions.checkState(hasInt, "请初始化ImSdk");
        proxImService.updateUserModel(data);
    }


    /**
     * 静态内部类单例
     */
    public static class SingletonHolder {
        /**
         * Created once, when the holder class is first initialized; get() and getInstance() both
         * return it.
         */
        public static final ImSdkManager INSTANCE = new ImSdkManager();

        /**
         * Reached through ImSdkManager.get(); it returns the same object as the public INSTANCE
         * field.
         */
        public static ImSdkManager getInstance() {
            return INSTANCE;
        }
    }
}
