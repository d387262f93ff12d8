/*
 * Packs the parameters for a one-to-one voice message into a request through a chained Builder.
 * The setters store raw values. build copies the file URI, duration and extend, creates one user
 * entity from the sender values and another from the receiver values, and attaches both plus the
 * extra object.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * 发送私聊语音消息 请求参数
 */
public class NWSendPrivateVoiceMsgRequest extends NWBaseSendPrivateMsgRequest {
    public String fileUri;
    public double duration;
    public String extend;

    private NWSendPrivateVoiceMsgRequest(){}

    public static class Builder{
        public String fileUri;
        /**
         * Defaults to 0.0 when duration is not set, and no range check is made here.
         */
        public double duration;
        public String extend;
        public Object extra;
        public long senderUid;
        public String senderNick;
        public String senderPortrait;
        public long receiverUid;
        public String receiverNick;
        public String receiverPortrait;

        /**
         * A new request and two new user entities are created per call. Later setter calls on the
         * Builder therefore do not alter requests already built, apart from changes made inside
         * the shared extra object.
         */
        public NWSendPrivateVoiceMsgRequest build(){
            NWSendPrivateVoiceMsgRequest request = new NWSendPrivateVoiceMsgRequest();
            request.fileUri = this.fileUri;
            request.duration = this.duration;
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

        public Builder duration(double duration){
            this.duration = duration;
            return this;
        }

        public Builder extend(String extend){
            this.extend = extend;
            return this;
        }

        /**
         * Example: receiverInfo(42, "n", null) followed by build gives a receiver entity with uid
         * 42, nick "n" and a null portrait.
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
