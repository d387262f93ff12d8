/*
 * Collects the parameters for sending an image message to a group and packs them into a request
 * object. Callers chain the Builder setters in any order and then call build, which copies the
 * file URI, extend and target id onto the request and wraps the three sender values in a new user
 * entity.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * 发送群聊图片消息 请求参数
 */
public class NWSendGroupImageMsgRequest extends NWBaseSendGroupMsgRequest{
    public String fileUri;
    public String extend;

    /**
     * Private, so instances come only from the nested Builder, which Java allows to reach this
     * constructor.
     */
    private NWSendGroupImageMsgRequest(){}

    public static class Builder{
        public String fileUri;
        public long targetId;
        public String extend;
        public long senderUid;
        public String senderNick;
        public String senderPortrait;
        public Object extra;

        /**
         * Each call makes a new request and a new sender entity, so one Builder can produce
         * several requests, though extra is shared by reference. If senderInfo was never called,
         * the sender has uid 0 and null nick and portrait.
         */
        public NWSendGroupImageMsgRequest build(){
            NWSendGroupImageMsgRequest request = new NWSendGroupImageMsgRequest();
            request.fileUri = this.fileUri;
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
