/*
 * Gathers the parameters for a group voice message and turns them into a request object through a
 * chained Builder. The setters only record values, so their order does not matter. build copies
 * the file URI, duration, extend and target id across and groups the sender fields into a new user
 * entity.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * 发送群聊语音消息 请求参数
 */
public class NWSendGroupVoiceMsgRequest extends NWBaseSendGroupMsgRequest {
    public String fileUri;
    public double duration;
    public String extend;

    private NWSendGroupVoiceMsgRequest(){}

    public static class Builder{
        public String fileUri;
        public long targetId;
        /**
         * Stays 0.0 unless duration is called, and build passes it through unchecked, so any sign
         * or size reaches the request.
         */
        public double duration;
        public String extend;
        public long senderUid;
        public String senderNick;
        public String senderPortrait;
        public Object extra;

        /**
         * Every call yields a separate request and sender entity, while the extra object is passed
         * by reference and so is shared between requests built from the same Builder.
         */
        public NWSendGroupVoiceMsgRequest build(){
            NWSendGroupVoiceMsgRequest request = new NWSendGroupVoiceMsgRequest();
            request.fileUri = this.fileUri;
            request.duration = this.duration;
            request.extend = this.extend;
            request.targetId = this.targetId;
            NWImSimpleUserEntity senderInfo = new NWImSimpleUserEntity();
            senderInfo.uid = senderUid;
            senderInfo.nick = senderNick;
            senderInfo.portrait = senderPortrait;
            request.senderInfo = senderInfo;
            request.extra = extra;
            return request;
        }

        public Builder fileUri(String fileUri){
            this.fileUri = fileUri;
            return this;
        }

        public Builder targetId(long targetId){
            this.targetId = targetId;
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
