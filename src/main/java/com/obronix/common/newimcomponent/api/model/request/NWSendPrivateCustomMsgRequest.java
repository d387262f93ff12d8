/*
 * Describes a private-chat message whose content is a BaseMessageContent subtype C, sent under the
 * numeric message type contentType, with both a sender and a receiver. The private constructor
 * leaves the nested Builder as the only way to create one. Unlike the group builder, it takes no
 * target id, so the other side is given only by receiverInfo. Like senderInfo, build assembles it
 * from a uid, nick and portrait into a new NWImSimpleUserEntity on the inherited fields.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * 发送私聊自定义消息 请求参数：content is sent as message type contentType, which must be registered.
 */
public class NWSendPrivateCustomMsgRequest<C extends BaseMessageContent> extends NWBaseSendPrivateMsgRequest {
    public C content;
    public int contentType;

    private NWSendPrivateCustomMsgRequest() {
    }

    public static class Builder<C extends BaseMessageContent> {
        public C content;
        public int contentType;
        public Object extra;
        public long senderUid;
        public String senderNick;
        public String senderPortrait;
        public long receiverUid;
        public String receiverNick;
        public String receiverPortrait;

        /**
         * Builds a new request on each call. If receiverInfo was never called, the receiver entity
         * still exists, with uid 0 and a null nick and portrait.
         */
        public NWSendPrivateCustomMsgRequest<C> build() {
            NWSendPrivateCustomMsgRequest<C> request = new NWSendPrivateCustomMsgRequest<>();
            request.content = content;
            request.contentType = contentType;
            request.extra = extra;
            NWImSimpleUserEntity senderInfo = new NWImSimpleUserEntity();
            senderInfo.uid = senderUid;
            senderInfo.nick = senderNick;
            senderInfo.portrait = senderPortrait;
            request.senderInfo = senderInfo;
            NWImSimpleUserEntity receiverInfo = new NWImSimpleUserEntity();
            receiverInfo.uid = receiverUid;
            receiverInfo.nick = receiverNick;
            receiverInfo.portrait = receiverPortrait;
            request.receiverInfo = receiverInfo;
            return request;
        }

        /**
         * Sets the content and its type in one call, replacing both.
         */
        public Builder<C> content(C content, int contentType) {
            this.content = content;
            this.contentType = contentType;
            return this;
        }

        public Builder<C> extra(Object extra) {
            this.extra = extra;
            return this;
        }

        public Builder<C> senderInfo(long uid, String nick, String portrait) {
            this.senderUid = uid;
            this.senderNick = nick;
            this.senderPortrait = portrait;
            return this;
        }

        /**
         * Sets the receiver's uid, nick and portrait together.
         */
        public Builder<C> receiverInfo(long uid, String nick, String portrait) {
            this.receiverUid = uid;
            this.receiverNick = nick;
            this.receiverPortrait = portrait;
            return this;
        }
    }
}
