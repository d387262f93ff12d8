/*
 * Describes a group-chat message whose content is a BaseMessageContent subtype C, sent under the
 * numeric message type contentType. The private constructor leaves the nested Builder as the only
 * way to create one. build copies the builder's fields and folds the sender's uid, nick and
 * portrait into a new NWImSimpleUserEntity. targetId and senderInfo are not declared here, so they
 * come from the superclass.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * 发送群聊自定义消息 请求参数：content is sent as message type contentType, which must be registered.
 */
public class NWSendGroupCustomMsgRequest<C extends BaseMessageContent> extends NWBaseSendGroupMsgRequest {
    public C content;
    public int contentType;

    private NWSendGroupCustomMsgRequest() {
    }

    public static class Builder<C extends BaseMessageContent> {
        public C content;
        public int contentType;
        public long targetId;
        public Object extra;
        public long senderUid;
        public String senderNick;
        public String senderPortrait;

        /**
         * Each call returns a new request and a new sender entity. A numeric field that was never
         * set stays 0, and an unset reference stays null.
         */
        public NWSendGroupCustomMsgRequest<C> build() {
            NWSendGroupCustomMsgRequest<C> request = new NWSendGroupCustomMsgRequest<>();
            request.content = content;
            request.contentType = contentType;
            request.targetId = targetId;
            request.extra = extra;
            NWImSimpleUserEntity senderInfo = new NWImSimpleUserEntity();
            senderInfo.uid = senderUid;
            senderInfo.nick = senderNick;
            senderInfo.portrait = senderPortrait;
            request.senderInfo = senderInfo;
            return request;
        }

        /**
         * Takes the content and its type together, so one call replaces both.
         */
        public Builder<C> content(C content, int contentType) {
            this.content = content;
            this.contentType = contentType;
            return this;
        }

        public Builder<C> targetId(long targetId) {
            this.targetId = targetId;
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
    }
}
