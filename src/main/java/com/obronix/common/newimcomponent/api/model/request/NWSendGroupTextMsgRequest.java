/*
 * Describes a plain-text group-chat message: the text, the group as targetId, extra data and the
 * sender. Only the nested Builder can create one. Its build copies the text, the target and the
 * extra data, then combines the sender's uid, nick and portrait into a new NWImSimpleUserEntity
 * stored in the inherited senderInfo.
 */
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
        public long senderUid;
        public String senderNick;
        public String senderPortrait;

        /**
         * Every call makes a new request and a new sender entity; if targetId was never set, it
         * yields 0.
         */
        public NWSendGroupTextMsgRequest build() {
            NWSendGroupTextMsgRequest request = new NWSendGroupTextMsgRequest();
            request.content = content;
            request.targetId = targetId;
            request.extra = extra;
            NWImSimpleUserEntity senderInfo = new NWImSimpleUserEntity();
            senderInfo.uid = senderUid;
            senderInfo.nick = senderNick;
            senderInfo.portrait = senderPortrait;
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

        /**
         * Replaces all three sender fields together.
         */
        public Builder senderInfo(long uid, String nick, String portrait) {
            this.senderUid = uid;
            this.senderNick = nick;
            this.senderPortrait = portrait;
            return this;
        }
    }
}
