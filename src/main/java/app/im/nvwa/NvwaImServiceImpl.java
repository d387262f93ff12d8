/*
 * Implements NvwaImService as a stateless facade that keeps no instance fields and fetches the
 * shared managers on every call, so nearly every method simply hands its arguments on unchanged.
 * All methods return void, so any result reaches the caller only through the listener argument,
 * where one is passed. Conversation-level work (lists, unread counts, drafts, top and notification
 * status, read marks, conversation deletion) goes to IMManager's chatManager. Message-level work
 * (message lists, sending, resending, recall, deletion, insertion, new-message and status
 * listeners) goes to its conversationManager, and group creation and membership go to its
 * messageManager. Connection listeners live in LongConnectionManager, user-update listeners in
 * IMManager's userInfoRegistry, and content-type codes in MessageTypeRegistry, while init(Context)
 * is the setup path that stores the context and then initializes IMManager.
 */
package app.im.nvwa;

import android.content.Context;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.NvwaImService;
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

import app.im.conversation.MessageTypeRegistry;
import im.connection.LongConnectionManager;
import im.sdk.facade.AppContextHolder;
import im.sdk.facade.IMManager;
import im.sdk.facade.util.ImPreconditions;

public class NvwaImServiceImpl implements NvwaImService {

    /**
     * Tag for the IKLog info lines written by init(Context), the entity-based login, logout, and
     * the registration methods for conversations, property updates, content types and new chat
     * messages; every other method writes no log line, so a missing entry for them says nothing
     * about whether they ran.
     */
    private static final String NWIM_LOG_TAG = "NWIMSDK";

    /**
     * The condition handed to checkState is the constant false, so the check can never pass and
     * this overload sets up neither the context nor IMManager; whatever ImPreconditions does with
     * a failed state check is exactly what a caller of init() receives.
     */
    @Override
    public void init() {
        // Deprecated entry point; only reports that it is out of date.
        ImPreconditions.checkState(false, "This method is out of date!");
    }

    /**
     * The working setup path: it stores the given context in AppContextHolder and then initializes
     * IMManager.
     */
    @Override
    public void init(Context context) {

        IKLog.i(NWIM_LOG_TAG, "The initialization method is called");
        // The holder is filled before IMManager.init() runs, so anything reached from init that
        // reads AppContextHolder finds this context; swapping the two lines would let init run
        // against whatever the holder held before.
        AppContextHolder.getInstance().setContext(context);
        IMManager.getInstance().init();
    }

    /**
     * The whole user entity goes to IMManager.updateUser, a different IMManager method from
     * refreshUser, which updateUserModel uses, so the two entry points are not interchangeable
     * even though they accept the same entity type.
     */
    @Override
    public <T extends NWImBaseUserInfoEntity> void login(T requestInfo) {
        IKLog.i(NWIM_LOG_TAG, "The login method is called");
        IMManager.getInstance().updateUser(requestInfo);
    }

    /**
     * Lighter login overload: only the numeric id and an untyped name object reach
     * IMManager.setUser, and no log line is written. Because the name is declared as Object, no
     * type check on it happens here; any check is left to setUser.
     */
    @Override
    public void login(long userId, Object userName) {

        IMManager.getInstance().setUser(userId, userName);
    }

    /**
     * Logs the call before delegating, so the log entry appears even if IMManager.logout() then
     * fails.
     */
    @Override
    public void logout() {
        IKLog.i(NWIM_LOG_TAG, "The logout method is called");
        IMManager.getInstance().logout();
    }

    /**
     * Uses refreshUser rather than the updateUser path of login, so the effect on the logged-in
     * session is whatever refreshUser does, not a second login.
     */
    @Override
    public <T extends NWImBaseUserInfoEntity> void updateUserModel(T userModel) {
        IMManager.getInstance().refreshUser(userModel);
    }

    /**
     * Connection listeners are held by LongConnectionManager rather than by IMManager, so they are
     * added and removed apart from the chat managers; the same instance must later be passed to
     * unRegisterImLongConnectionListener to take it out.
     */
    @Override
    public void registerLongConnectionListener(ImLongConnectionListener listener) {
        LongConnectionManager.getInstance().addListener(listener);
    }

    @Override
    public void unRegisterImLongConnectionListener(ImLongConnectionListener listener) {
        LongConnectionManager.getInstance().removeListener(listener);
    }

    /**
     * Takes the same arguments as getConversationList but reaches chatManager's history method;
     * which source each one reads is decided inside chatManager. The Class token carries T into
     * the manager, since erasure leaves T unknown at runtime.
     */
    @Override
    public <T extends NWConversationEntity<?, ?>> void getConversationHistoryList(final NWConversationListRequest requestInfo, Class<T> clazz, final ConversationListListener<T> listener) {
        IMManager.getInstance().chatManager.getConversationHistoryList(requestInfo, clazz, listener);
    }

    @Override
    public <T extends NWConversationEntity<?, ?>> void getConversationList(final NWConversationListRequest requestInfo, Class<T> clazz, final ConversationListListener<T> listener) {
        IMManager.getInstance().chatManager.getConversationList(requestInfo, clazz, listener);
    }

    /**
     * Deleting a whole conversation goes to chatManager, while clearing its messages
     * (clearConversationMessage) goes to conversationManager, so the two operations run through
     * different managers.
     */
    @Override
    public <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest requestInfo, Class<T> clazz, CommonListener<T> listener) {
        IMManager.getInstance().chatManager.deleteConversation(requestInfo, clazz, listener);
    }

    @Override
    public <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(final NWTotalUnreadCountRequest requestInfo,
                                                                               Class<T> clazz, final CommonListener<T> listener) {
        IMManager.getInstance().chatManager.getTotalUnreadCount(requestInfo, clazz, listener);
    }

    /**
     * Takes no listener, so the caller cannot choose which registered property-update listener to
     * drop; what gets cleared is decided by chatManager's
     * unregisterConversationPropertyUpdateListener.
     */
    @Override
    public void unRegisterConversationPropertyUpdateLister() {
        IMManager.getInstance().chatManager.unregisterConversationPropertyUpdateListener();
    }

    /**
     * Registration takes a class token and a listener, but unRegisterNewConversationListener takes
     * only the listener, so the same instance must be kept to remove it later.
     */
    @Override
    public <T extends NWConversationEntity<?, ?>> void registerConversationListener(Class<T> clazz, final OnNewConversationListener<T> listener) {
        IKLog.i(NWIM_LOG_TAG, "The registerConversationListener method is called");
        IMManager.getInstance().chatManager.registerConversationListener(clazz, listener);
    }

    @Override
    public <T extends NWConversationEntity<?, ?>> void registerConversationPropertyUpdateListener(Class<T> clazz, final ConversationPropertyUpdateListener<T> listener) {
        IKLog.i(NWIM_LOG_TAG, "The registerConversationPropertyUpdateListener method is called");
        IMManager.getInstance().chatManager.registerConversationPropertyUpdateListener(clazz, listener);
    }

    /**
     * The user-update listener is stored with its class token in userInfoRegistry; removal passes
     * only the listener, so the caller must keep that same instance to unregister it.
     */
    @Override
    public <T extends NWImBaseUserInfoEntity> void registerUserUpdateListener(Class<T> clazz, final OnUserUpdateListenerListener<T>  listener) {
        IMManager.getInstance().userInfoRegistry.addListener(clazz, listener);
    }

    @Override
    public <T extends NWImBaseUserInfoEntity> void unRegisterUserUpdateListener(final OnUserUpdateListenerListener<T> listener) {
        IMManager.getInstance().userInfoRegistry.removeListener(listener);
    }

    @Override
    public void unRegisterNewConversationListener(OnNewConversationListener<?> listener) {
        IMManager.getInstance().chatManager.unregisterConversationListener(listener);
    }

    /**
     * Clears unread state across all conversations in one call through chatManager.clearAllUnread;
     * no request object is involved, so there is no way to limit it to some conversations.
     */
    @Override
    public void clearConversationAllUnread(final OnClearAllUnreadListener listener) {
        IMManager.getInstance().chatManager.clearAllUnread(listener);
    }

    @Override
    public <T extends NWConversationEntity<?, ?>> void getConversationsWithTargetIds(NWGetConversationWithTargetIdRequest requestInfo, Class<T> clazz, final GetConversationsWithTargetIdsListener<T> listener) {
        IMManager.getInstance().chatManager.getConversationsWithTargetIds(requestInfo, clazz, listener);
    }

    /**
     * Message lists go to conversationManager, unlike conversation lists, which go to chatManager;
     * the call is otherwise a straight pass of request, class token and listener.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void getChatMessageList(final NWChatMessageRequest requestInfo, Class<T> clazz, final ChatMessageListener<T> listener) {

        IMManager.getInstance().conversationManager.getChatMessageList(requestInfo, clazz, listener);

    }

    @Override
    public <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(final NWChatMessageRequest requestInfo, Class<T> clazz, final ChatMessageListener<T> listener) {
        IMManager.getInstance().conversationManager.getChatMessageHistoryList(requestInfo, clazz, listener);
    }

    /**
     * Neither this method nor the listener type is generic, so no Class token is needed; the
     * request is handed to chatManager.setNotificationStatus as is.
     */
    @Override
    public void setConversationNotificationStatus(NWSetConversationNotificationRequest requestInfo, final ConversationsNotificationListener listener) {

        IMManager.getInstance().chatManager.setNotificationStatus(requestInfo, listener);
    }

    /**
     * The facade name updateConversationTopStatus maps to chatManager.updateTopStatus, which also
     * receives the class token used to type the listener's result.
     */
    @Override
    public <T extends NWConversationEntity<?, ?>> void updateConversationTopStatus(final NWConversationTopStatusRequest requestInfo, Class<T> clazz, final ConversationTopStatusListener<T> listener) {
        IMManager.getInstance().chatManager.updateTopStatus(requestInfo, clazz, listener);
    }

    /**
     * Drafts are kept at the conversation level through chatManager; saving and clearing share the
     * MessageDraftListener type, so one listener instance can serve both calls.
     */
    @Override
    public void saveTextMessageDraft(NWSaveDraftRequest requestInfo, final MessageDraftListener listener) {
        IMManager.getInstance().chatManager.saveDraft(requestInfo, listener);
    }

    @Override
    public void clearTextMessageDraft(NWClearDraftRequest requestInfo, final MessageDraftListener listener) {
        IMManager.getInstance().chatManager.clearDraft(requestInfo, listener);
    }

    /**
     * Clearing the messages of one conversation is routed to conversationManager, while
     * deleteConversation goes to chatManager, so the two do not share a code path.
     */
    @Override
    public void clearConversationMessage(final NWClearConversationMessageRequest requestInfo, final OnClearConversationMessageListener listener) {
        IMManager.getInstance().conversationManager.clearConversationMessage(requestInfo, listener);
    }

    @Override
    public void recallMessage(final NWRecallMessageRequest requestInfo, final OnRecallListener listener) {
        IMManager.getInstance().conversationManager.recallMessage(requestInfo, listener);
    }

    @Override
    public void deleteMessage(final NWDeleteMessageRequest requestInfo, final OnDeleteMessageListener listener) {
        IMManager.getInstance().conversationManager.deleteMessage(requestInfo, listener);
    }


    /**
     * Two type parameters are in play: C is the content type carried by the inserted message
     * request and T is the entity type the listener receives; both reach
     * conversationManager.insertMessage unchanged.
     */
    @Override
    public <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(final NWInsertMessageRequest<C> requestInfo, Class<T> clazz, final CommonListener<T> listener) {
        IMManager.getInstance().conversationManager.insertMessage(requestInfo, clazz, listener);
    }

    /**
     * Marking a conversation read goes to chatManager.markConversationRead, not to
     * conversationManager, even though it concerns messages.
     */
    @Override
    public <T extends NWRspMarkConversationReadEntity<?>> void markConversationMessageRead(final NWMarkConversationReadRequest reqEntity, Class<T> clazz, final CommonListener<T> listener) {
        IMManager.getInstance().chatManager.markConversationRead(reqEntity, clazz, listener);
    }


    /**
     * Binds an int type code to a content class in MessageTypeRegistry; the code and class are
     * passed through unchanged, and what happens when a code is registered twice is left to the
     * registry.
     */
    @Override
    public <T extends BaseMessageContent> void registerContentType(int objectName, Class<T> contentType) {
        IKLog.i(NWIM_LOG_TAG, "The registerContentType method is called");
        MessageTypeRegistry.getInstance().register(objectName, contentType);
    }

    /**
     * targetId and isMainProcess, an int rather than a boolean, are passed unchanged to
     * conversationManager, so their meaning and accepted range are set there, not here.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void registerNewChatMessageListener(final long targetId, final int isMainProcess, Class<T> clazz, final OnNewChatMessageListener<T> listener) {
        IKLog.i(NWIM_LOG_TAG, "The registerNewChatMessageListener method is called");
        IMManager.getInstance().conversationManager.registerOnNewMessageListener(targetId, isMainProcess, clazz, listener);
    }

    /**
     * Takes no arguments, unlike the registration above, so it cannot single out a target id or
     * listener; conversationManager decides what is removed.
     */
    @Override
    public void unRegisterNewChatMessageListener() {
        IMManager.getInstance().conversationManager.unregisterNewMessageListener();
    }

    /**
     * Status listeners are registered with conversationManager; the matching unregister takes no
     * argument, so it does not select this listener by identity.
     */
    @Override
    public void registerMsgStatusListener(OnMsgStatusListener listener) {
        IMManager.getInstance().conversationManager.registerMsgStatusListener(listener);
    }

    @Override
    public void unregisterMsgStatusListener() {
        IMManager.getInstance().conversationManager.unregisterMsgStatusListener();
    }

    /**
     * No listener is passed, so the caller gets no callback from this call itself; the class token
     * is still forwarded so conversationManager can type whatever it builds.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void requestNewChatMsgs(final NWChatMessageRequest requestInfo, Class<T> clazz) {
        IMManager.getInstance().conversationManager.requestNewMsgsByUser(requestInfo, clazz);
    }

    /**
     * Each send method below forwards to the conversationManager method of the same name with
     * request, class token and listener unchanged, except sendTextAtMessage.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(final NWSendPrivateTextMsgRequest requestInfo, Class<T> clazz, final SendMsgListener<T> listener) {
        IMManager.getInstance().conversationManager.sendPrivateTextMessage(requestInfo, clazz, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateVoiceMessage(final NWSendPrivateVoiceMsgRequest requestInfo, Class<T> clazz, final SendMsgListener<T> listener) {
        IMManager.getInstance().conversationManager.sendPrivateVoiceMessage(requestInfo, clazz, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(final NWSendPrivateImageMsgRequest requestInfo, Class<T> clazz, final SendMsgListener<T> listener) {
        IMManager.getInstance().conversationManager.sendPrivateImageMessage(requestInfo, clazz, listener);
    }


    /**
     * The facade name has no group in it, but the request goes to
     * conversationManager.sendGroupTextAtMessage, so @-mention text messages are sent only on the
     * group path.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendTextAtMessage(final NWSendTextAtMsgRequest requestInfo,
                                                                     Class<T> clazz, final SendMsgListener<T> listener) {
        IMManager.getInstance().conversationManager.sendGroupTextAtMessage(requestInfo, clazz, listener);
    }

    /**
     * The request's content type is a wildcard here, so no content type is checked at this layer;
     * conversationManager receives it as is.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(final NWSendPrivateCustomMsgRequest<?> requestInfo, Class<T> clazz, final SendMsgListener<T> listener) {
        IMManager.getInstance().conversationManager.sendPrivateCustomMessage(requestInfo, clazz, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(final NWSendGroupCustomMsgRequest<?> requestInfo, Class<T> clazz, final SendMsgListener<T> listener) {
        IMManager.getInstance().conversationManager.sendGroupCustomMessage(requestInfo, clazz, listener);
    }


    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupVoiceMessage(final NWSendGroupVoiceMsgRequest requestInfo,
                                                                        Class<T> clazz, final SendMsgListener<T> listener) {
        IMManager.getInstance().conversationManager.sendGroupVoiceMessage(requestInfo, clazz, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(final NWSendGroupTextMsgRequest requestInfo,
                                                                        Class<T> clazz, final SendMsgListener<T> listener) {
        IMManager.getInstance().conversationManager.sendGroupTextMessage(requestInfo, clazz, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(final NWSendGroupImageMsgRequest requestInfo,
                                                                         Class<T> clazz, final SendMsgListener<T> listener) {
        IMManager.getInstance().conversationManager.sendGroupImageMessage(requestInfo, clazz, listener);
    }

    /**
     * No Class token is passed: the request is itself typed by T, which ties the message entity to
     * the listener's result type.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void resendPrivateMsg(final NWResendPrivateMsgRequest<T> requestInfo, final SendMsgListener<T> listener) {
        IMManager.getInstance().conversationManager.resendPrivateMsg(requestInfo, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void resendGroupMsg(final NWResendGroupMsgRequest<T> requestInfo, final SendMsgListener<T> listener) {
        IMManager.getInstance().conversationManager.resendGroupMsg(requestInfo, listener);
    }

    /**
     * Unlike the message-status and property-update unregister calls, this pair takes the listener
     * on both sides, so a specific instance can be added and later removed.
     */
    @Override
    public void registerTotalUnReadCountListener(final TotalUnreadCountChangeListener listener) {
        IMManager.getInstance().chatManager.registerTotalUnreadCountListener(listener);
    }

    @Override
    public void unRegisterTotalUnReadCountListener(final TotalUnreadCountChangeListener listener) {
        IMManager.getInstance().chatManager.unregisterTotalUnreadCountListener(listener);
    }

    /**
     * Group operations from here on are routed to IMManager's messageManager field, with request,
     * class token and listener passed unchanged.
     */
    @Override
    public <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(NWGetGroupMemberListRequest requestInfo, Class<T> clazz, CommonListener<T> listener) {
        IMManager.getInstance().messageManager.getGroupMemberList(requestInfo, clazz, listener);
    }

    @Override
    public <T extends NWGroupInfoEntity<?>> void createGroup(final NWCreateGroupRequest requestInfo, Class<T> clazz, final CommonListener<T> listener) {
        IMManager.getInstance().messageManager.createGroup(requestInfo, clazz, listener);
    }

    @Override
    public <T extends NWRspjoinGroupEntity<?>> void joinGroup(final NWJoinGroupRequest requestInfo, Class<T> clazz, final CommonListener<T> listener) {
        IMManager.getInstance().messageManager.joinGroup(requestInfo, clazz, listener);
    }

    /**
     * The facade name kickoutGroup maps to messageManager.kickoutGroupMembers; the request object
     * decides which members are removed.
     */
    @Override
    public <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(final NWKickoutGroupRequest requestInfo, Class<T> clazz, final CommonListener<T> listener) {
        IMManager.getInstance().messageManager.kickoutGroupMembers(requestInfo, clazz, listener);
    }

    @Override
    public <T extends NWRspQuitGroupEntity<?>> void quitGroup(final NWQuitGroupRequest requestInfo, Class<T> clazz, final CommonListener<T> listener) {
        IMManager.getInstance().messageManager.quitGroup(requestInfo, clazz, listener);
    }

    /**
     * Dismissing a group also goes to messageManager, and the result is typed by the caller's
     * class token as with the other group calls.
     */
    @Override
    public <T extends NWRspDismissGroupEntity<?>> void dismissGroup(final NWDismissGroupRequest requestInfo, Class<T> clazz, final CommonListener<T> listener) {
        IMManager.getInstance().messageManager.dismissGroup(requestInfo, clazz, listener);
    }

}
