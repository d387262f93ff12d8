/*
 * Describes a plain-text private-chat message with its text, extra data, sender and receiver. Only
 * the nested Builder can create one. build copies the text and the extra data, then turns the
 * stored sender and receiver trios into two new NWImSimpleUserEntity values on the inherited
 * senderInfo and receiverInfo fields. No target id is set here, so the receiver's uid is the only
 * pointer to the other side.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * 发送私聊文本消息 请求参数
 */
public class NWSendPrivateTextMsgRequest extends NWBaseSendPrivateMsgRequest {
    public String content;

    private NWSendPrivateTextMsgRequest() {
    }

    public static class Builder {
        public String content;
        public Object extra;
        public long senderUid;
        public String senderNick;
        public String senderPortrait;
        public long receiverUid;
        public String receiverNick;
        public String receiverPortrait;

        /**
         * Returns a new request on each call; a receiver that was never set still yields an entity
         * with uid 0 and null names.
         */
        public NWSendPrivateTextMsgRequest build() {
            NWSendPrivateTextMsgRequest request = new NWSendPrivateTextMsgRequest();
            request.content = content;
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

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder extra(Object extra) {
            this.extra = extra;
            return this;
        }

        public Builder senderInfo(long uid, String nick, String portrait) {
            this.senderUid = uid;
            this.senderNick = nick;
            this.senderPortrait = portrait;
            return this;
        }

        /**
         * Sets all three receiver fields together.
         */
        public Builder receiverInfo(long uid, String nick, String portrait) {
            this.receiverUid = uid;
            this.receiverNick = nick;
            this.receiverPortrait = portrait;
            return this;
        }
    }
}
