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
        public NWImSimpleUserEntity senderInfo = new NWImSimpleUserEntity();
        public NWImSimpleUserEntity receiverInfo = new NWImSimpleUserEntity();

        public NWSendPrivateCustomMsgRequest<C> build() {
            NWSendPrivateCustomMsgRequest<C> request = new NWSendPrivateCustomMsgRequest<>();
            request.content = content;
            request.contentType = contentType;
            request.extra = extra;
            request.senderInfo = senderInfo;
            request.receiverInfo = receiverInfo;
            return request;
        }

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
            this.senderInfo = NWImSimpleUserEntity.of(uid, nick, portrait);
            return this;
        }

        public Builder<C> receiverInfo(long uid, String nick, String portrait) {
            this.receiverInfo = NWImSimpleUserEntity.of(uid, nick, portrait);
            return this;
        }
    }
}
