/*
 * Wraps the IM SDK facade that ImSdkManager.get() returns in one static method per conversation
 * operation: each builds the request object the SDK method takes, copies in the target id and
 * conversation type where it needs them, and hands over the caller's listener, so results reach
 * the caller only through that listener. Methods that return conversations pass CONVERSATION as
 * the class to read them into, and the answer types below are handed over as Class objects in the
 * same way. listen registers three listeners and stopListening removes them, taking the same
 * listener objects.
 */
package example;

import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ConversationListListener;
import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.listener.ConversationTopStatusListener;
import com.obronix.common.newimcomponent.api.listener.ConversationsNotificationListener;
import com.obronix.common.newimcomponent.api.listener.GetConversationsWithTargetIdsListener;
import com.obronix.common.newimcomponent.api.listener.MessageDraftListener;
import com.obronix.common.newimcomponent.api.listener.OnClearAllUnreadListener;
import com.obronix.common.newimcomponent.api.listener.OnClearConversationMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnNewConversationListener;
import com.obronix.common.newimcomponent.api.listener.TotalUnreadCountChangeListener;
import com.obronix.common.newimcomponent.api.model.NWConversationTargetInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWRspDeleteConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspTotalUnReadCountEntity;
import com.obronix.common.newimcomponent.api.model.request.NWClearConversationMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWClearDraftRequest;
import com.obronix.common.newimcomponent.api.model.request.NWConversationListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWConversationTopStatusRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteConversationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetConversationWithTargetIdRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSaveDraftRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSetConversationNotificationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.nvwa_im.entity.NWConversationItemEntityForFlutter;

import im.sdk.facade.ImSdkManager;

import java.util.List;

/**
 * The IM SDK's conversation API, which has no Flutter method: one short call each, as host code calls it through
 * the Java facade that the IM component (NewImComponent) initialised at the app start, for the user logged in to
 * IM (NvwaImConversationTest runs them against the stand-in server).
 */
public final class ImConversationExample {
    /** The conversation class the host reads conversations as. */
    public static final Class<NWConversationItemEntityForFlutter> CONVERSATION = NWConversationItemEntityForFlutter.class;

    /** The answer of deleteConversation, markConversationMessageRead and getTotalUnreadCount, as the host reads it. */
    public static final class Deleted extends NWRspDeleteConversationEntity<Object> {
    }

    /**
     * Subclasses that fix the generic parameter to Object give the SDK a concrete class,
     * Read.class here, to build markRead's answer from.
     */
    public static final class Read extends NWRspMarkConversationReadEntity<Object> {
    }

    /**
     * Same for totalUnread's answer.
     */
    public static final class Unread extends NWRspTotalUnReadCountEntity<Object> {
    }

    /**
     * Only static members; never instantiated.
     */
    private ImConversationExample() {
    }

    /**
     * Looked up on every call rather than held in a field, so no SDK instance is kept here.
     */
    private static ImSdkManager sdk() {
        return ImSdkManager.get();
    }

    public static void firstPage(ConversationListListener<NWConversationItemEntityForFlutter> listener) {
        // A request with no fields set, built anew on each call.
        sdk().getConversationList(new NWConversationListRequest(), CONVERSATION, listener);
    }

    public static void olderPage(ConversationListListener<NWConversationItemEntityForFlutter> listener) {
        // Same empty request as firstPage, sent to the history method instead.
        sdk().getConversationHistoryList(new NWConversationListRequest(), CONVERSATION, listener);
    }

    public static void withTarget(long targetId, int conversationType, GetConversationsWithTargetIdsListener<NWConversationItemEntityForFlutter> listener) {
        // One target: the id and type pick a single conversation, and List.of makes the
        // one-element list immutable.
        NWConversationTargetInfoEntity target = new NWConversationTargetInfoEntity();
        target.targetId = targetId;
        target.conversationType = conversationType;
        NWGetConversationWithTargetIdRequest request = new NWGetConversationWithTargetIdRequest();
        request.conversationTargetInfo = List.of(target);
        sdk().getConversationsWithTargetIds(request, CONVERSATION, listener);
    }

    public static void delete(long targetId, int conversationType, CommonListener<Deleted> listener) {
        NWDeleteConversationRequest request = new NWDeleteConversationRequest();
        request.targetId = targetId;
        request.conversationType = conversationType;
        // Deleted.class tells the SDK which type to pass to the listener.
        sdk().deleteConversation(request, Deleted.class, listener);
    }

    /** topSign 1 pins, 0 unpins. */
    public static void pin(long targetId, int conversationType, int topSign, ConversationTopStatusListener<NWConversationItemEntityForFlutter> listener) {
        // topSign goes through unchecked, so a value other than 1 or 0 reaches the SDK as is.
        NWConversationTopStatusRequest request = new NWConversationTopStatusRequest();
        request.targetId = targetId;
        request.conversationType = conversationType;
        request.topSign = topSign;
        sdk().updateConversationTopStatus(request, CONVERSATION, listener);
    }

    /** notificationStatus 1 mutes (do not disturb), 0 unmutes. */
    public static void mute(long targetId, int conversationType, int notificationStatus, ConversationsNotificationListener listener) {
        // Unlike delete and markRead, no answer class is passed; the listener type alone carries
        // the result.
        NWSetConversationNotificationRequest request = new NWSetConversationNotificationRequest();
        request.targetId = targetId;
        request.conversationType = conversationType;
        request.notificationStatus = notificationStatus;
        // notificationStatus, like topSign, is passed without a range check.
        sdk().setConversationNotificationStatus(request, listener);
    }

    public static void saveDraft(long targetId, int conversationType, String text, MessageDraftListener listener) {
        NWSaveDraftRequest request = new NWSaveDraftRequest();
        request.targetId = targetId;
        request.conversationType = conversationType;
        // The text is sent as given; no trimming or null check here.
        request.content = text;
        sdk().saveTextMessageDraft(request, listener);
    }

    public static void clearDraft(long targetId, int conversationType, MessageDraftListener listener) {
        NWClearDraftRequest request = new NWClearDraftRequest();
        request.targetId = targetId;
        request.conversationType = conversationType;
        // Needs only the target id and type, not the draft text.
        sdk().clearTextMessageDraft(request, listener);
    }

    public static void markRead(long targetId, int conversationType, CommonListener<Read> listener) {
        NWMarkConversationReadRequest request = new NWMarkConversationReadRequest();
        request.targetId = targetId;
        request.conversationType = conversationType;
        // Read.class is the type the listener receives.
        sdk().markConversationMessageRead(request, Read.class, listener);
    }

    public static void clearAllUnread(OnClearAllUnreadListener listener) {
        // Takes no request and no target, only the listener.
        sdk().clearConversationAllUnread(listener);
    }

    public static void totalUnread(CommonListener<Unread> listener) {
        // An empty request; the count comes back as an Unread.
        sdk().getTotalUnreadCount(new NWTotalUnreadCountRequest(), Unread.class, listener);
    }

    /** Changed conversations, property updates (read, top, mute, draft) and the total unread count. */
    public static void listen(OnNewConversationListener<NWConversationItemEntityForFlutter> conversations,
                              ConversationPropertyUpdateListener<NWConversationItemEntityForFlutter> properties,
                              TotalUnreadCountChangeListener totalUnread) {
        // The conversation and property listeners are tied to CONVERSATION so their items arrive
        // as that class; the unread-count listener takes no class.
        sdk().registerConversationListener(CONVERSATION, conversations);
        sdk().registerConversationPropertyUpdateListener(CONVERSATION, properties);
        sdk().registerTotalUnReadCountListener(totalUnread);
    }

    public static void stopListening(OnNewConversationListener<NWConversationItemEntityForFlutter> conversations,
                                     TotalUnreadCountChangeListener totalUnread) {
        sdk().unRegisterNewConversationListener(conversations);
        // This unregister takes no listener, so stopListening needs only the conversation and
        // unread-count listeners that were given to listen.
        sdk().unRegisterConversationPropertyUpdateLister();
        sdk().unRegisterTotalUnReadCountListener(totalUnread);
    }

    /** Clears the conversation's messages on the server and here (J14). */
    public static void clearMessages(long targetId, int conversationType, OnClearConversationMessageListener listener) {
        NWClearConversationMessageRequest request = new NWClearConversationMessageRequest();
        request.targetId = targetId;
        request.conversationType = conversationType;
        // Targets one conversation by id and type; the listener gets the outcome.
        sdk().clearConversationMessage(request, listener);
    }

    /** Messages and conversations of this content type are read with the host's own content class (J17). */
    public static <C extends BaseMessageContent> void registerContentType(int contentType, Class<C> contentClass) {
        // Passed straight through; contentClass must extend BaseMessageContent, which the type
        // bound checks at compile time.
        sdk().registerContentType(contentType, contentClass);
    }
}
