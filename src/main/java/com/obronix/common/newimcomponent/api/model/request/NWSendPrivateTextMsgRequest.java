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
        public NWImSimpleUserEntity senderInfo = new NWImSimpleUserEntity();
        public NWImSimpleUserEntity receiverInfo = new NWImSimpleUserEntity();

        public NWSendPrivateTextMsgRequest build() {
            NWSendPrivateTextMsgRequest request = new NWSendPrivateTextMsgRequest();
            request.content = content;
            request.extra = extra;
            request.senderInfo = senderInfo;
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
            this.senderInfo = NWImSimpleUserEntity.of(uid, nick, portrait);
            return this;
        }

        public Builder receiverInfo(long uid, String nick, String portrait) {
            this.receiverInfo = NWImSimpleUserEntity.of(uid, nick, portrait);
            return this;
        }
    }
}
