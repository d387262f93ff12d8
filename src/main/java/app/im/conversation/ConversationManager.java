package app.im.conversation;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ConversationListListener;
import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.listener.ConversationTopStatusListener;
import com.obronix.common.newimcomponent.api.listener.ConversationsNotificationListener;
import com.obronix.common.newimcomponent.api.listener.GetConversationsWithTargetIdsListener;
import com.obronix.common.newimcomponent.api.listener.MessageDraftListener;
import com.obronix.common.newimcomponent.api.listener.OnClearAllUnreadListener;
import com.obronix.common.newimcomponent.api.listener.OnNewConversationListener;
import com.obronix.common.newimcomponent.api.listener.TotalUnreadCountChangeListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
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

import app.chat.db.dao.ImRepository;
import app.im.util.ImEntityUtils;
import im.sdk.facade.IMManager;

/**
 * The conversation list: the stored conversations of the logged-in user, kept in step with what
 * the chat pages send, delete and recall, and the conversation API.
 */
public class ConversationManager {
    private static final String TAG = "NWIMSDK";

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

    private <T extends NWChatMessageEntity<?>> void saveWithLastMessage(
            T entity, NWImSimpleUserEntity sender, NWImSimpleUserEntity receiver, int status) {
        NWConversationEntity<?, ?> conversation =
                ImEntityUtils.buildConversationFromMessage(NWConversationEntity.class, entity, sender, receiver);
        if (conversation == null) {
            return;
        }
        conversation.lastMsgStatus = status;
        ImRepository.getInstance().getDao().saveConversation(ImEntityUtils.toConversationTable(conversation));
    }

    /**
     * The conversation's last message was recalled.
     */
    public void updateConversationForRecall(long targetId, int conversationType) {
        long userId = IMManager.getInstance().getUserId();
        ConversationTableEntity table = ImRepository.getInstance().getDao().getConversation(userId, targetId, conversationType);
        NWConversationEntity<?, ?> conversation = table == null ? null
                : ImEntityUtils.parseConversation(table.originDataString, NWConversationEntity.class);
        if (conversation == null) {
            return;
        }
        conversation.lastMsgRecalled = true;
        ImRepository.getInstance().getDao().saveConversation(ImEntityUtils.toConversationTable(conversation));
    }

    /**
     * After a delete: when the last message changed (lastChanged), the conversation takes the
     * newest stored message (or none) and the version versionId.
     */
    public void updateConversationForDelMsg(boolean lastChanged, long versionId, long targetId, int conversationType) {
        if (!lastChanged) {
            return;
        }
        NWConversationEntity<?, ?> conversation = ImEntityUtils.loadConversationWithLastMsg(
                NWConversationEntity.class, targetId, targetId, conversationType);
        if (conversation == null) {
            return;
        }
        if (versionId != 0) {
            conversation.versionId = versionId;
        }
        ImRepository.getInstance().getDao().saveConversation(ImEntityUtils.toConversationTable(conversation));
    }

    // ---------------------------------------------------------------------------------------
    // Conversation list sync and the conversation API (jobs J13 and J16, issue [H]). Not written
    // yet: the sync start and the post-send refresh only log, the API calls throw.
    // ---------------------------------------------------------------------------------------

    public void registerSyncListeners() {
        IKLog.i(TAG, "conversation sync: not joined yet");
    }

    public void refreshConversations() {
        IKLog.i(TAG, "conversation refresh: not joined yet");
    }

    private static UnsupportedOperationException notJoined(String job) {
        return new UnsupportedOperationException(job + ": the conversation API is not joined yet");
    }

    public <T extends NWConversationEntity<?, ?>> void getConversationList(NWConversationListRequest request, Class<T> clazz, ConversationListListener<T> listener) {
        throw notJoined("getConversationList");
    }

    public <T extends NWConversationEntity<?, ?>> void getConversationHistoryList(NWConversationListRequest request, Class<T> clazz, ConversationListListener<T> listener) {
        throw notJoined("getConversationHistoryList");
    }

    public <T extends NWConversationEntity<?, ?>> void getConversationsWithTargetIds(NWGetConversationWithTargetIdRequest request, Class<T> clazz, GetConversationsWithTargetIdsListener<T> listener) {
        throw notJoined("getConversationsWithTargetIds");
    }

    public <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest request, Class<T> clazz, CommonListener<T> listener) {
        throw notJoined("deleteConversation");
    }

    public <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest request, Class<T> clazz, CommonListener<T> listener) {
        throw notJoined("getTotalUnreadCount");
    }

    public <T extends NWConversationEntity<?, ?>> void updateTopStatus(NWConversationTopStatusRequest request, Class<T> clazz, ConversationTopStatusListener<T> listener) {
        throw notJoined("updateTopStatus");
    }

    public void setNotificationStatus(NWSetConversationNotificationRequest request, ConversationsNotificationListener listener) {
        throw notJoined("setNotificationStatus");
    }

    public void saveDraft(NWSaveDraftRequest request, MessageDraftListener listener) {
        throw notJoined("saveDraft");
    }

    public void clearDraft(NWClearDraftRequest request, MessageDraftListener listener) {
        throw notJoined("clearDraft");
    }

    public void clearAllUnread(OnClearAllUnreadListener listener) {
        throw notJoined("clearAllUnread");
    }

    public <T extends NWConversationEntity<?, ?>> void registerConversationListener(Class<T> clazz, OnNewConversationListener<T> listener) {
        throw notJoined("registerConversationListener");
    }

    public void unregisterConversationListener(OnNewConversationListener<?> listener) {
        throw notJoined("unregisterConversationListener");
    }

    public <T extends NWConversationEntity<?, ?>> void registerConversationPropertyUpdateListener(Class<T> clazz, ConversationPropertyUpdateListener<T> listener) {
        throw notJoined("registerConversationPropertyUpdateListener");
    }

    public void unregisterConversationPropertyUpdateListener() {
        throw notJoined("unregisterConversationPropertyUpdateListener");
    }

    public void registerTotalUnreadCountListener(TotalUnreadCountChangeListener listener) {
        throw notJoined("registerTotalUnreadCountListener");
    }

    public void unregisterTotalUnreadCountListener(TotalUnreadCountChangeListener listener) {
        throw notJoined("unregisterTotalUnreadCountListener");
    }
}
