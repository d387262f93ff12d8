/*
 * Interface to the IM SDK covering connection and login, conversation lists, chat messages,
 * drafts, unread counts and groups. Every method returns void, so operations that produce a result
 * deliver it through the listener passed in. Methods that take a Class<T> let the implementation
 * build the caller's own subtype of an NW entity model, such as a subclass of NWChatMessageEntity
 * or NWConversationEntity. Each register...Listener method has an unregister counterpart, though
 * three of those take no listener argument. registerContentType maps an int content type to a
 * BaseMessageContent subclass.
 */
package com.obronix.common.newimcomponent.api;

import android.content.Context;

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

/**
 * Doc: IM SDK管理接口
 */

public interface NvwaImService {

    /*****************************************  连接相关  ********************************************/

    @Deprecated
    void init();

    /**
     * Deprecated along with the no-argument init(). The generic login below takes one
     * NWImBaseUserInfoEntity subtype in place of a separate uid and an untyped connectionInfo
     * object.
     */
    @Deprecated
    void login(long uid, Object connectionInfo);
    
    <T extends NWImBaseUserInfoEntity> void login(T imBaseUserInfoEntity);

    /**
     * 登出
     */
    void logout();

    /**
     * 初始化
     */
    void init(Context context);

    /**
     * 添加连接监听器
     */
    void registerLongConnectionListener(ImLongConnectionListener connectListener);

    /**
     * 取消连接监听器
     */
    void unRegisterImLongConnectionListener(ImLongConnectionListener connectListener);

    /**
     * 添加消息状态监听器
     */
    void registerMsgStatusListener(OnMsgStatusListener msgStatusListener);

    /**
     * 取消消息状态监听器
     */
    void unregisterMsgStatusListener();

    /**
     * 添加用户信息更新监听器
     */
    <T extends NWImBaseUserInfoEntity> void registerUserUpdateListener(Class<T> nwImBaseUserInfoEntity, OnUserUpdateListenerListener<T> listener);

    /**
     * 取消用户信息更新监听器
     */
    <T extends NWImBaseUserInfoEntity> void unRegisterUserUpdateListener(OnUserUpdateListenerListener<T> listener);


    <T extends NWImBaseUserInfoEntity> void updateUserModel(T model);

    /*****************************************  会话列表相关  ********************************************/

    /**
     * 请求新的聊天消息
     */
    <T extends NWChatMessageEntity<?>>  void requestNewChatMsgs(final NWChatMessageRequest request, final Class<T> clazz);

    /**
     * 注册会话监听器
     */
    <T extends NWConversationEntity<?,?>> void registerConversationListener(Class<T> clazz, OnNewConversationListener<T> listener);

    /**
     * 解除注册会话列表监听
     */
    void unRegisterNewConversationListener(OnNewConversationListener<?> listener);


    /**
     * 注册会话列表更新通知监听器
     */
    <T extends NWConversationEntity<?,?>> void registerConversationPropertyUpdateListener(Class<T> clazz,ConversationPropertyUpdateListener<T> listener);

    /**
     * 取消注册会话列表更新通知监听器
     */
    void unRegisterConversationPropertyUpdateLister();


    /*****************************************  会话列表相关  ********************************************/

    /**
     * 拉取会话列表
     */
    <T extends NWConversationEntity<?,?>> void getConversationList(NWConversationListRequest request,Class<T> clazz,ConversationListListener<T> listener);

    /**
     * 拉取历史会话列表
     */
    <T extends NWConversationEntity<?,?>> void getConversationHistoryList(NWConversationListRequest request,Class<T> clazz,ConversationListListener<T> listener);


    /**
     * 根据Id拉取会话
     */
    <T extends NWConversationEntity<?,?>> void getConversationsWithTargetIds(NWGetConversationWithTargetIdRequest request,
                                                                             Class<T> nwConversationEntityClass,
                                                                             GetConversationsWithTargetIdsListener<T> listener);

    /**
     * 删除会话
     */

    <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest request,
                                                                         Class<T> nwRspDeleteConversationEntityClass,
                                                                         CommonListener<T> listener);

    /**
     * 更新会话置顶状态
     */

    <T extends NWConversationEntity<?,?>> void updateConversationTopStatus(NWConversationTopStatusRequest request,
                                                                           Class<T> nwRspDeleteConversationEntityClass,
                                                                           ConversationTopStatusListener<T> listener);


    /**
     * 开关会话免打扰
     */
    void setConversationNotificationStatus(NWSetConversationNotificationRequest request,ConversationsNotificationListener listener);

    /*****************************************  消息相关  ********************************************/
    /**
     * 拉取聊天消息列表
     */
    <T extends NWChatMessageEntity<?>> void getChatMessageList(NWChatMessageRequest request, Class<T> clazz, ChatMessageListener<T> listener);


    /**
     * 拉取历史聊天消息列表
     */
    <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(NWChatMessageRequest request, Class<T> clazz, ChatMessageListener<T> listener);


    /**
     * 插入一条消息对象
     */

    <C extends BaseMessageContent,T extends NWChatMessageEntity<?>> void insertMessage(NWInsertMessageRequest<C> request, Class<T> clazz,CommonListener<T> listener);


    /**
     * 保存消息草稿
     */
    void saveTextMessageDraft(NWSaveDraftRequest request,MessageDraftListener listener);

    /**
     * 清理草稿箱
     */
    void clearTextMessageDraft(NWClearDraftRequest request,MessageDraftListener listener);

    /* 消息发送 重发相关接口 */
    /**
     * 发送群自定义消息
     */
    <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(NWSendGroupCustomMsgRequest<?> request,Class<T> clazz, SendMsgListener<T> listener);

    /**
     * 发送单聊自定义消息
     */
    <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(NWSendPrivateCustomMsgRequest<?> request, Class<T> clazz, SendMsgListener<T> listener);


    /**
     * 发送单聊文本消息
     */
    <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(NWSendPrivateTextMsgRequest request, Class<T> clazz, SendMsgListener<T> listener);

    /**
     * 发送艾特文本消息
     */
    <T extends NWChatMessageEntity<?>> void sendTextAtMessage(NWSendTextAtMsgRequest request, Class<T> clazz, SendMsgListener<T> listener);

    /**
     * 发送群文本消息
     */
    <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(NWSendGroupTextMsgRequest  request, Class<T> clazz, SendMsgListener<T> listener);

    /**
     * 发送群语音消息
     */
    <T extends NWChatMessageEntity<?>> void sendGroupVoiceMessage(NWSendGroupVoiceMsgRequest request, Class<T> clazz, SendMsgListener<T> listener);

    /**
     * 发送群图片消息
     */
    <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(NWSendGroupImageMsgRequest request, Class<T> clazz, SendMsgListener<T> listener);

    /**
     * 发送个人语音消息
     */
    <T extends NWChatMessageEntity<?>> void sendPrivateVoiceMessage(NWSendPrivateVoiceMsgRequest request, Class<T> clazz, SendMsgListener<T> listener);

    /**
     * 发送个人图片消息
     */
    <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(NWSendPrivateImageMsgRequest request, Class<T> clazz, SendMsgListener<T> listener);



    
    /*****************************************  消息的重发相关  ********************************************/
    
    /**
     * 重新发送单聊消息
     */
    <T extends NWChatMessageEntity<?>> void resendPrivateMsg(NWResendPrivateMsgRequest<T> request, final SendMsgListener<T> listener);
    
    /**
     * 重新发送群聊消息
     */
    <T extends NWChatMessageEntity<?>> void resendGroupMsg(NWResendGroupMsgRequest<T> request, final SendMsgListener<T> listener);
    
    /**
     * 撤回消息的接口
     */
    void recallMessage(NWRecallMessageRequest request, final OnRecallListener listener);

    /**
     * 舍弃消息的接口
     */
    void deleteMessage(NWDeleteMessageRequest request, final OnDeleteMessageListener listener);

    /**
     * 清空指定会话的消息
     */
    void clearConversationMessage(NWClearConversationMessageRequest request,final OnClearConversationMessageListener listener);

    /**
     * 将指定会话的消息全部标记为已读的接口
     */
    <T extends NWRspMarkConversationReadEntity<?>> void markConversationMessageRead(NWMarkConversationReadRequest request,Class<T> clazz,CommonListener<T> listener);

    /**
     * 清除所有会话的未读数量
     */
    void clearConversationAllUnread(final OnClearAllUnreadListener listener);

    /**
     * 获取全部会话未读消息数量
     */
    <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest request,Class<T> clazz,CommonListener<T> listener);

    /**
     * 注册全部会话未读消息变化的监听器
     */
    void registerTotalUnReadCountListener(TotalUnreadCountChangeListener listener);

    /**
     * 取消注册全部会话未读消息变化的监听器
     */
    void unRegisterTotalUnReadCountListener(TotalUnreadCountChangeListener listener);



    /*****************************************  群组相关  ********************************************/
    /**
     * 创建群组
     */
    <T extends NWGroupInfoEntity<?>> void createGroup(NWCreateGroupRequest request, Class<T> clazz, CommonListener<T> listener);

    /**
     * 解散群组
     */
    <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest request,Class<T> clazz,CommonListener<T> listener);


    /**
     * 踢出群组中单人
     */
    <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(NWKickoutGroupRequest request,Class<T> clazz,CommonListener<T> listener);
    /**
     * 加入群
     */
    <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest request,Class<T> clazz,CommonListener<T> listener);
    /**
     * 退出群
     */
    <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest request,Class<T> clazz,CommonListener<T> listener);
    /**
     * 拉取群成员列表
     */
    <T extends NWRspGroupMemberListEntity<?,?>> void getGroupMemberList(NWGetGroupMemberListRequest request,Class<T> clazz,CommonListener<T> listener);
    
    /**
     * 注册消息类型
     */
    <T extends BaseMessageContent> void registerContentType(int contentType, Class<T> clazz);

    /*****************************************  消息监听器  ********************************************/

    /**
     * 注册消息监听器
     */

    <T extends NWChatMessageEntity<?>> void registerNewChatMessageListener(long targetId,int chatType,Class<T> clazz,OnNewChatMessageListener<T> listener);


    /**
     * 解除注册消息监听器
     */
    void unRegisterNewChatMessageListener();


}
