/*
 * Builds the request parameter objects for the IM message endpoints and passes each to
 * RxNetwork.requestSimple. Each call returns an Observable of a DownloadResponse typed by the
 * response class given. Each sendMessage overload picks the content and message type number and
 * then calls realSendMessage, which fills an RqSendChatMsgParams. Every other method fills one
 * nested params class, for new messages, history, first screen, delete, recall or status list. The
 * @Request urlKey on that class picks the endpoint. The helper keeps no state, and every call
 * builds a new params object.
 */
package com.obronix.common.newimcomponent.net;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;
import com.obronix.common.newimcomponent.domain.entity.RspBaseEntity;
import com.obronix.common.newimcomponent.domain.entity.RspFirstScreenEntity;
import com.obronix.common.newimcomponent.domain.entity.RspMsgStatusListEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWAtContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;
import com.obronix.common.newimcomponent.net.model.NWVoiceContent;
import com.obronix.common.newimcomponent.net.model.NvwaIMParamEntity;
import com.obronix.nvwahttp.base.request.Request;

import app.download.response.DownloadResponse;
import app.network.rx.RxNetwork;
import app.im.model.MessageListPayload;

import rx.Observable;

/**
 * <p>
 * 在线消息相关网络请求封装
 */
public class ChatNetHelper {


    /**
     * Plain text goes into the content field of a new BaseMessageContent and is sent as type 1.
     * The image, voice and @ overloads also pass fixed numbers: 2, 3 and 35.
     */
    public static <T extends NWChatMessageEntity<?>> Observable<DownloadResponse<T>> sendMessage(String text,
                                                                                                     long target_id, int conversation_type, long sequence_id, Object extra,
                                                                                                     NWImSimpleUserEntity sendSimpleUserEntity, NWImSimpleUserEntity receiveSimpleUserEntity, Class<T> classType) {
        BaseMessageContent messageContent = new BaseMessageContent();
        messageContent.content = text;

        return realSendMessage(messageContent, 1, target_id, conversation_type, sequence_id, extra, sendSimpleUserEntity, receiveSimpleUserEntity, classType);
    }

    /**
     * The reply is parsed as MessageListPayload, the same class that fetchHistoryMessages uses, so
     * callers can handle new and history lists the same way.
     */
    public static Observable<DownloadResponse<MessageListPayload>> fetchNewMessages(int conversation_type, long target_id, long versionId, Object extra) {
        IKLog.i("NWIMSDK", "The requestNewChatMsgs method is called");
        RqNewMsgParams rqSendChatMsgParams = new RqNewMsgParams();
        rqSendChatMsgParams.conversation_type = conversation_type;
        rqSendChatMsgParams.target_id = target_id;
        // versionId is passed through unchanged. This method and fetchHistoryMessages take the
        // same arguments and differ only in the params class, and so in the urlKey.
        rqSendChatMsgParams.version_id = versionId;
        rqSendChatMsgParams.extra = extra;

        return RxNetwork.requestSimple(rqSendChatMsgParams, MessageListPayload.class);
    }

    /**
     * 发送图片消息
     *
     * @param messageContent        消息体内容
     * @param target_id             会话ID
     * @param conversation_type     会话类型
     * @param sequence_id           消息ID
     * @param extra                 额外参数
     * @param sendSimpleUserEntity 发送者信息
     * @param receiveSimpleUserEntity 接收者信息
     */
    public static <T extends NWChatMessageEntity<?>> Observable<DownloadResponse<T>> sendMessage(NWImageContent messageContent,
                                                                                                      long target_id, int conversation_type, long sequence_id, Object extra,
                                                                                                      NWImSimpleUserEntity sendSimpleUserEntity, NWImSimpleUserEntity receiveSimpleUserEntity, Class<T> classType) {
        // The image content is passed to realSendMessage as is, with the fixed type 2 and no
        // Flutter unwrapping.
        return realSendMessage(messageContent, 2, target_id, conversation_type, sequence_id, extra, sendSimpleUserEntity, receiveSimpleUserEntity, classType);
    }


    /**
     * 发送消息
     *
     * @param messageContent        消息体内容
     * @param messageType           消息的类型
     * @param target_id             会话ID
     * @param conversation_type     会话类型
     * @param sequence_id           消息ID
     * @param extra                 额外参数
     * @param sendSimpleUserEntity  发送者信息
     * @param receiveSimpleUserEntity 接收者信息
     */
    public static <T extends NWChatMessageEntity<?>, C extends BaseMessageContent> Observable<DownloadResponse<T>> sendMessage(C messageContent,
                                                                                                                                     int messageType, long target_id, int conversation_type, long sequence_id, Object extra,
                                                                                                                                     NWImSimpleUserEntity sendSimpleUserEntity, NWImSimpleUserEntity receiveSimpleUserEntity, Class<T> classType) {

        // Unlike the fixed-type overloads, the caller supplies messageType here, so any type
        // number can be sent through this path.
        Object realContent = messageContent;
        if (messageContent instanceof NwFlutterContentWrapper) {
            // 如果是FlutterContent，则需要将目标Content的数据取出来。
            realContent = ((NwFlutterContentWrapper) messageContent).realDataContent;
        }
        // Both branches send with the caller's messageType. Only the object placed in the
        // request's content field differs.
        return realSendMessage(realContent, messageType, target_id, conversation_type, sequence_id, extra, sendSimpleUserEntity, receiveSimpleUserEntity, classType);
    }

    /**
     * 发送语音消息
     *
     * @param messageContent        消息体内容
     * @param target_id             会话ID
     * @param conversation_type     会话类型
     * @param sequence_id           消息ID
     * @param extra                 额外参数
     * @param sendSimpleUserEntity  发送者信息
     * @param receiveSimpleUserEntity 接收者信息
     */
    public static <T extends NWChatMessageEntity<?>> Observable<DownloadResponse<T>> sendMessage(NWVoiceContent messageContent,
                                                                                                      long target_id, int conversation_type, long sequence_id, Object extra,
                                                                                                      NWImSimpleUserEntity sendSimpleUserEntity, NWImSimpleUserEntity receiveSimpleUserEntity, Class<T> classType) {
        // The voice content is sent unchanged with the fixed type 2's neighbour, type 3.
        return realSendMessage(messageContent, 3, target_id, conversation_type, sequence_id, extra, sendSimpleUserEntity, receiveSimpleUserEntity, classType);
    }


    /**
     * 撤回消息
     */
    public static Observable<DownloadResponse<NWMsgStatusEntity>> recallMessage(long target_id, long msg_id, int conversation_type, Object extra) {
        IKLog.i("NWIMSDK", "The recallMessage method is called");
        // The reply is parsed as an NWMsgStatusEntity, the same type whose fields
        // MsgStatusTableEntity.fromNWMsgStatusEntity copies into a row.
        RqRecallMsgParams rqRecallMsgParams = new RqRecallMsgParams();
        rqRecallMsgParams.target_id = target_id;
        rqRecallMsgParams.msg_id = msg_id;
        rqRecallMsgParams.conversation_type = conversation_type;
        rqRecallMsgParams.extra = extra;
        return RxNetwork.requestSimple(rqRecallMsgParams, NWMsgStatusEntity.class);
    }

    /**
     * 发送@消息
     */
    public static <T extends NWChatMessageEntity<?>> Observable<DownloadResponse<T>> sendMessage(NWAtContent messageContent,
                                                                                                   long target_id, int conversation_type, long sequence_id, Object extra,
                                                                                                   NWImSimpleUserEntity sendSimpleUserEntity, NWImSimpleUserEntity receiveSimpleUserEntity, Class<T> classType) {
        // The @ content is sent unchanged with the fixed type 35.
        return realSendMessage(messageContent, 35, target_id, conversation_type, sequence_id, extra, sendSimpleUserEntity, receiveSimpleUserEntity, classType);
    }


    /**
     * 实现发送即时通讯消息，所有消息的发送逻辑均在这里进行。
     *
     * @param messageContent        消息内容，根据消息类型，来对应传递对应的Content内容
     * @param messageType           消息类型
     * @param target_id             会话目标id
     * @param conversation_type     会话 类型
     * @param sequence_id           客户端生成的消息id
     * @param extra                 额外扩展字段，可以为空
     * @param sendSimpleUserEntity 发送方的简单信息
     * @param receiveSimpleUserEntity 接收方的简单信息
     * @param <T>                   响应消息类型，传递 NWChatMessageEntity 的子类
     */
    public static <T extends NWChatMessageEntity<?>> Observable<DownloadResponse<T>> realSendMessage(Object messageContent,
                                                                                                     int messageType, long target_id, int conversation_type, long sequence_id, Object extra,
                                                                                                     NWImSimpleUserEntity sendSimpleUserEntity, NWImSimpleUserEntity receiveSimpleUserEntity, Class<T> classType) {
        IKLog.i("NWIMSDK", "The realSendMessage method is called");
        // Every sendMessage overload ends here. Each argument maps one to one onto a field of
        // RqSendChatMsgParams, and remind_type is not set, so it stays at its int default of 0.
        // For example, text "hi" to target 42 with seq 7 becomes content.content = "hi", type 1,
        // target_id 42 and seq_id 7.
        RqSendChatMsgParams rqSendChatMsgParams = new RqSendChatMsgParams();
        rqSendChatMsgParams.content = messageContent;
        rqSendChatMsgParams.type = messageType;
        rqSendChatMsgParams.conversation_type = conversation_type;
        rqSendChatMsgParams.seq_id = sequence_id;
        rqSendChatMsgParams.target_id = target_id;
        rqSendChatMsgParams.extra = extra;
        rqSendChatMsgParams.sender_info = sendSimpleUserEntity;
        rqSendChatMsgParams.receive_info = receiveSimpleUserEntity;
        // classType tells requestSimple which NWChatMessageEntity subclass to parse the reply
        // into, so the returned Observable's type matches T.
        return RxNetwork.requestSimple(rqSendChatMsgParams, classType);
    }

    /**
     * 获取首屏消息，用于用户打开聊天对话框后，请求最新一屏的消息，进行首屏展示。
     *
     * @param conversation_type 会话类型定义
     * @param target_id       会话对象id
     * @param extra           额外的扩展字段
     */
    public static Observable<DownloadResponse<RspFirstScreenEntity>> fetchFirstScreen(int conversation_type, long target_id, Object extra) {
        IKLog.i("NWIMSDK", "The getFistScreen method is called");
        // Unlike the new and history fetches, no version id is sent. The request carries only the
        // conversation type, the target and extra.
        RqFirstScreenParams rqFirstScreenParams = new RqFirstScreenParams();
        rqFirstScreenParams.conversation_type = conversation_type;
        rqFirstScreenParams.target_id = target_id;
        rqFirstScreenParams.extra = extra;

        return RxNetwork.requestSimple(rqFirstScreenParams, RspFirstScreenEntity.class);
    }


    public static Observable<DownloadResponse<MessageListPayload>> fetchHistoryMessages(int conversation_type, long target_id, long versionId, Object extra) {
        IKLog.i("NWIMSDK", "The getHistoryMsgs method is called");
        // The fields match those of fetchNewMessages. Only RqHistoryParams, and so its urlKey,
        // differs, and the reply is also read as a MessageListPayload.
        RqHistoryParams rqHistoryParams = new RqHistoryParams();
        rqHistoryParams.conversation_type = conversation_type;
        rqHistoryParams.target_id = target_id;
        rqHistoryParams.version_id = versionId;
        rqHistoryParams.extra = extra;
        return RxNetwork.requestSimple(rqHistoryParams, MessageListPayload.class);
    }

    /**
     * 删除指定消息
     *
     * @param target_id     会话id
     * @param msgid         消息id
     * @param conv_type  会话类型定义
     * @param extra         额外参数
     * @return              删除结果返回。
     */
    public static Observable<DownloadResponse<RspBaseEntity>> deleteMessage(long target_id, long msgid, int conv_type, Object extra) {
        IKLog.i("NWIMSDK", "The deleteMessage method is called");
        // This params class uses msgid and conv_type where the other request classes use msg_id
        // and conversation_type. The reply type RspBaseEntity has no fields.
        RqDeleteMsgParams rqDeleteMsgParams = new RqDeleteMsgParams();
        rqDeleteMsgParams.target_id = target_id;
        rqDeleteMsgParams.msgid = msgid;
        rqDeleteMsgParams.conv_type = conv_type;
        rqDeleteMsgParams.extra = extra;
        return RxNetwork.requestSimple(rqDeleteMsgParams, RspBaseEntity.class);
    }


    /**
     * 获取对方消息的撤回状态列表
     *
     * @param target_id 对方id
     * @param version_id    版本id
     * @param conversation_type     会话类型
     */
    public static Observable<DownloadResponse<RspMsgStatusListEntity>> fetchMsgStatusList(long target_id, long version_id, int conversation_type) {
        IKLog.i("NWIMSDK", "The recallMessage method is called");
        // Only the target, the version and the conversation type are set, and no extra is passed.
        // Each NWMsgStatusEntity in the reply can be stored through
        // MsgStatusTableEntity.fromNWMsgStatusEntity, which takes the target id as a separate
        // argument, as this request does.
        RqRecallMsgListParams rqRecallMsgParams = new RqRecallMsgListParams();
        rqRecallMsgParams.target_id = target_id;
        rqRecallMsgParams.version_id = version_id;
        rqRecallMsgParams.conversation_type = conversation_type;
        return RxNetwork.requestSimple(rqRecallMsgParams, RspMsgStatusListEntity.class);
    }

    /**
     * 新消息列表请求
     */
    @Request(urlKey = "IMCENTER_MESSAGE_V2_NEW_LIST")
    public static class RqNewMsgParams extends NvwaIMParamEntity {
        /**
         * These fields, plus the inherited extra from NvwaIMParamEntity, make up the request. The
         * class's urlKey picks the endpoint.
         */
        public int conversation_type;
        public long target_id;
        public long version_id;
    }

    /**
     * 历史消息列表请求
     */
    @Request(urlKey = "IMCENTER_MESSAGE_V2_HISTORY_LIST")
    public static class RqHistoryParams extends NvwaIMParamEntity {
        /**
         * The fields are the same as in RqNewMsgParams. Only the urlKey tells the two requests
         * apart.
         */
        public int conversation_type;
        public long target_id;
        public long version_id;
    }

    /**
     * 首屏消息请求
     */
    @Request(urlKey = "IMCENTER_MESSAGE_V2_FIRST_SCREEN")
    public static class RqFirstScreenParams extends NvwaIMParamEntity {
        /**
         * There is no version_id field, because fetchFirstScreen asks for the latest screen and
         * not for a version range.
         */
        public int conversation_type;
        public long target_id;
    }

    /**
     * 消息发送请求
     */
    @Request(urlKey = "IMCENTER_MESSAGE_V2_SEND")
    public static class RqSendChatMsgParams extends NvwaIMParamEntity {
        /**
         * 发送内容。
         */
        public Object content;
        /**
         * 消息类型
         */
        public int type;
        /**
         * 目标会话类型
         */
        public int conversation_type;

        /**
         * 群提醒消息过滤类型
         */
        public int remind_type;

        /**
         * 消息序号
         */
        public long seq_id;
        /**
         * 会话对象ID
         */
        public long target_id;
        /**
         * 发送端信息
         */
        public NWImSimpleUserEntity sender_info;
        /**
         * 接收端信息
         */
        public NWImSimpleUserEntity receive_info;
    }

    /**
     * 删除消息
     * target_id 会话ID
     * msgid 消息ID
     * conv_type 会话类型
     */
    @Request(urlKey = "IMCENTER_MESSAGE_V2_DELETE_MSG")
    public static class RqDeleteMsgParams extends NvwaIMParamEntity {
        /**
         * 目标id
         */
        public long target_id;

        /**
         * 消息id
         */
        public long msgid;
        /**
         * 会话类型
         */
        public int conv_type;
    }

    /**
     * 消息撤回请求
     */
    @Request(urlKey = "IMCENTER_MESSAGE_V2_WITHDRAW")
    public static class RqRecallMsgParams extends NvwaIMParamEntity {
        /**
         * 目标id
         */
        public long target_id;

        /**
         * 消息id
         */
        public long msg_id;
        /**
         * 会话类型
         */
        public int conversation_type;
    }


    /**
     * 获取对方被撤回消息的情况
     */
    @Request(urlKey = "IMCENTER_MESSAGE_V2_MSG_STATUS_LIST")
    public static class RqRecallMsgListParams extends NvwaIMParamEntity {
        /**
         * 目标id
         */
        public long target_id;

        /**
         * 版本id
         */
        public long version_id;
        /**
         * 会话类型
         */
        public int conversation_type;
    }


}
