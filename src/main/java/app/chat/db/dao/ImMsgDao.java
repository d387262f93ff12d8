/*
 * Declares the chat store's queries and writes as abstract methods and builds a few multi-step
 * operations from them. Deleting a conversation's messages runs a delete and then a conversation
 * update for the same key. Saving a message first deletes rows matched on the message's host,
 * target, type and sequence id, then inserts it. Clearing a user's data deletes that user's
 * messages, statuses and conversations before calling clearAll. ImRepository obtains an instance
 * through getDao and calls it mostly from RxJava io-scheduler chains.
 */
package app.chat.db.dao;

import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;
import com.obronix.common.newimcomponent.db.table.UserInfoTableEntity;

import java.util.List;

/**
 * The concrete methods only put abstract calls in order and add no checks of their own.
 * saveChatMsg reads fields of its argument, so a null entity throws before any delete runs.
 */
public abstract class ImMsgDao {

    /**
     * 删除会话消息
     *
     * @param hostUid            当前用户
     * @param targetId           目标id
     * @param conversationType   会话类型
     */
    public void deleteConversationMsgs(long hostUid,long targetId,int conversationType) {
        // The delete for the (hostUid, targetId, conversationType) key runs before the
        // conversation update. Nothing here wraps the two calls in a transaction, so if the update
        // throws, the deletion still stands.
        this.deleteConversation(hostUid, targetId,conversationType);
        this.updateConversation( hostUid, targetId,conversationType);
    }

    /**
     * 存储聊天消息
     *
     * @param entity 聊天消息的数据库实体
     * @return insertChatMsg 的返回值
     */
    public long saveChatMsg(final ChatMsgTableEntity entity) {
        // Rows matched on the entity's host, target, type and sequenceId are removed before the
        // new row is inserted. The sequenceId goes into deleteMsgsByVersion's versionId slot.
        deleteMsgsByVersion(entity.hostUid,entity.targetId,entity.conversationType,entity.sequenceId);
        // Returns insertChatMsg's value unchanged. ImRepository.insertChatMessage treats a value
        // above 0 as success, but it calls insertChatMsg directly and skips this delete step.
        return insertChatMsg(entity);
    }

    /**
     * 保存聊天会话
     */
    public long saveConversation(ConversationTableEntity conversationTableEntity) {
        return insertConversation(conversationTableEntity);
    }

    /**
     * 按用户清除数据
     *
     * @param hostUid
     */
    public void clearUserData(long hostUid) {
        // The four steps run in this fixed order with no transaction here, so an exception in one
        // step stops every later step.
        deleteChatMsgs(hostUid);
        deleteMsgStatus(hostUid);
        deleteConversations(hostUid);
        clearAll();
    }

    public abstract long insertUserInfo(UserInfoTableEntity entity);

    public abstract long insertConversation(ConversationTableEntity entity);

    public abstract long insertChatMsg(ChatMsgTableEntity entity);

    /**
     * Callers in ImRepository pass 1, 0 or a conversation's topSign as the second argument. They
     * use it as the pinned flag, not as a conversation type.
     */
    public abstract long getVersionId(long hostUid, int conversationType) ;

    public abstract List<ChatMsgTableEntity> getChatMsgsPage(long hostUid, long targetId, int conversationType, long versionId, int limit);

    public abstract List<ChatMsgTableEntity> getChatMsgs(long hostUid, long targetId ,int conversationType,long versionId);

    public abstract List<Long> getMsgIds(long hostUid, long targetId ,int conversationType, long versionId, int limit);

    public abstract List<MsgStatusTableEntity> getMsgStatuses(List<Long> messageIds);

    public abstract void updateChatMsgs(List<ChatMsgTableEntity> entities);

    public abstract void updateMsgStatus(List<MsgStatusTableEntity> entities);

    public abstract void deleteChatMsgs(long hostUid);

    public abstract void deleteMsgStatus(long hostUid);

    public abstract void updateUserInfos(List<UserInfoTableEntity> entities);

    public abstract List<UserInfoTableEntity> getUserInfos(List<Long> uids);

    public abstract void deleteConversations(long hostUid);

    public abstract void deleteConversation(long hostUid, long targetId,int conversationType);

    public abstract void updateConversation(long hostUid, long targetId, int conversationType);

    public abstract ConversationTableEntity getConversation(long hostUid, long targetId, int conversationType);

    public abstract void updateConversationEntity(ConversationTableEntity conversation);

    public abstract void updateConversations(List<ConversationTableEntity> conversations);

    public abstract void markConversationsRead(List<ConversationTableEntity> conversations);

    public abstract UserInfoTableEntity getUserInfo(long uid);

    public abstract long getMaxMsgTime(long hostUid, long targetId, int conversationType);

    public abstract long getMinVersionId(long hostUid, long targetId, int conversationType);

    public abstract long getUnreadCount(long hostUid,long targetId,int conversationType);

    public abstract long getMsgCount(long hostUid, long targetId, int createTime);

    public abstract long getMsgVersionId(long hostUid,long targetId,int conversationType);

    public abstract ChatMsgTableEntity getChatMsg(long hostUid, long targetId, int conversationType, long versionId, long createTime);

    public abstract List<String> getMsgDataList(long hostUid, long targetId, long versionId);

    public abstract List<String> getMsgDataPage(long hostUid, long targetId, int conversationType, long versionId, long createTime);

    public abstract List<ConversationTableEntity> getConversations(long hostUid, long targetId, int limit, int priority);

    public abstract List<ConversationTableEntity> getConversationsByUid(long hostUid);

    public abstract List<ChatMsgTableEntity> getChatMsgsByUid(long hostUid);

    public abstract List<String> getOriginDataStrings(List<Long> originDataList);

    public abstract long getConversationVersion(long hostUid, long targetId,int conversationType);

    public abstract MsgStatusTableEntity getMsgStatus(long messageId);

    public abstract int getStatus(long hostUid, long targetId, int conversationType);

    public abstract void clearAll();

    public abstract void deleteMsgs(long hostUid, long targetId);

    public abstract void deleteMsgsByVersion(long hostUid, long targetId,int conversationType ,long versionId);
}
