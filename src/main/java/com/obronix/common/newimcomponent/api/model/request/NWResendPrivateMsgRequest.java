/*
 * Wraps a stored message of type T for a private-chat resend, with both parties as
 * NWImSimpleUserEntity values and untyped extra data. The constructor is private, so instances
 * come only from the nested Builder. The builder keeps the sender and the receiver as loose uid,
 * nick and portrait fields, and build turns each trio into a new entity.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * 私聊重发消息 请求参数：the stored message to send again, with both sides.
 */
public class NWResendPrivateMsgRequest<T> {
    public T msgEntity;
    public Object extra;
    public NWImSimpleUserEntity senderInfo;
    public NWImSimpleUserEntity receiverInfo;

    /**
     * Private so that every request goes through Builder.build, which always fills both user
     * entities.
     */
    private NWResendPrivateMsgRequest() {
    }

    public static class Builder<T> {
        public T msgEntity;
        public Object extra;
        public long senderUid;
        public String senderNick;
        public String senderPortrait;
        public long receiverUid;
        public String receiverNick;
        public String receiverPortrait;

        /**
         * Each call makes a new request and new user entities from the current fields, so one
         * builder can build several requests. A uid that was never set stays 0, and an unset nick
         * or portrait stays null.
         */
        public NWResendPrivateMsgRequest<T> build() {
            NWResendPrivateMsgRequest<T> request = new NWResendPrivateMsgRequest<>();
            request.msgEntity = msgEntity;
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

        public Builder<T> msgEntity(T msgEntity) {
            this.msgEntity = msgEntity;
            return this;
        }

        public Builder<T> extra(Object extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Sets all three receiver fields in one call; calling it again replaces all three.
         */
        public Builder<T> receiverInfo(long uid, String nick, String portrait) {
            this.receiverUid = uid;
            this.receiverNick = nick;
            this.receiverPortrait = portrait;
            return this;
        }

        public Builder<T> senderInfo(long uid, String nick, String portrait) {
            this.senderUid = uid;
            this.senderNick = nick;
            this.senderPortrait = portrait;
            return this;
        }
    }
}
