/*
 * Assembles the parameters for a one-to-one image message through a chained Builder. Unlike the
 * group requests, it has no target id. Instead, build creates two separate user entities, one from
 * the sender values and one from the receiver values, and attaches both to the request along with
 * the file URI, extend and extra.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * 发送私聊图片消息 请求参数
 */
public class NWSendPrivateImageMsgRequest extends NWBaseSendPrivateMsgRequest {
    public String fileUri;
    public String extend;

    private NWSendPrivateImageMsgRequest(){}

    public static class Builder{
        public String fileUri;
        public String extend;
        public Object extra;
        public long senderUid;
        public String senderNick;
        public String senderPortrait;
        public long receiverUid;
        public String receiverNick;
        public String receiverPortrait;

        /**
         * Sender and receiver entities are built independently, so the order of the senderInfo and
         * receiverInfo calls does not matter. Passing the same values to both still yields two
         * distinct objects with equal contents.
         */
        public NWSendPrivateImageMsgRequest build(){
            NWSendPrivateImageMsgRequest request = new NWSendPrivateImageMsgRequest();
            request.fileUri = this.fileUri;
            request.extend = this.extend;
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
            request.extra = extra;
            return request;
        }

        public Builder fileUri(String fileUri){
            this.fileUri = fileUri;
            return this;
        }

        public Builder extend(String extend){
            this.extend = extend;
            return this;
        }

        /**
         * Sets all three receiver values at once, and calling it again overwrites the earlier
         * ones. Without any call, build gives a receiver with uid 0 and null nick and portrait.
         */
        public Builder receiverInfo(long uid, String nick, String portrait){
            this.receiverUid = uid;
            this.receiverNick = nick;
            this.receiverPortrait = portrait;
            return this;
        }

        public Builder senderInfo(long uid, String nick, String portrait){
            this.senderUid = uid;
            this.senderNick = nick;
            this.senderPortrait = portrait;
            return this;
        }

        public Builder extra(Object extra){
            this.extra = extra;
            return this;
        }
    }

}
