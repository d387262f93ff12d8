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

    private NWResendPrivateMsgRequest() {
    }

    public static class Builder<T> {
        public T msgEntity;
        public Object extra;
        public NWImSimpleUserEntity senderInfo = new NWImSimpleUserEntity();
        public NWImSimpleUserEntity receiverInfo = new NWImSimpleUserEntity();

        public NWResendPrivateMsgRequest<T> build() {
            NWResendPrivateMsgRequest<T> request = new NWResendPrivateMsgRequest<>();
            request.msgEntity = msgEntity;
            request.extra = extra;
            request.senderInfo = senderInfo;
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

        public Builder<T> receiverInfo(long uid, String nick, String portrait) {
            this.receiverInfo = NWImSimpleUserEntity.of(uid, nick, portrait);
            return this;
        }

        public Builder<T> senderInfo(long uid, String nick, String portrait) {
            this.senderInfo = NWImSimpleUserEntity.of(uid, nick, portrait);
            return this;
        }
    }
}
