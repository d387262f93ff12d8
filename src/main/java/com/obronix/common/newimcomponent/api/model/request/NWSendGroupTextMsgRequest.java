package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * 发送群聊文本消息 请求参数
 */
public class NWSendGroupTextMsgRequest extends NWBaseSendGroupMsgRequest {
    public String content;

    private NWSendGroupTextMsgRequest() {
    }

    public static class Builder {
        public String content;
        public long targetId;
        public Object extra;
        public NWImSimpleUserEntity senderInfo = new NWImSimpleUserEntity();

        public NWSendGroupTextMsgRequest build() {
            NWSendGroupTextMsgRequest request = new NWSendGroupTextMsgRequest();
            request.content = content;
            request.targetId = targetId;
            request.extra = extra;
            request.senderInfo = senderInfo;
            return request;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder targetId(long targetId) {
            this.targetId = targetId;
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
    }
}
