/*
 * Carries a group text message together with a list of users to be mentioned and a remind type.
 * The Builder records the content, target id, user list, remind type, sender values and extra.
 * build copies them onto a new request and wraps the sender values in a new user entity.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

import java.util.List;

/**
 * 发送支持@的文本消息
 */
public class NWSendTextAtMsgRequest extends NWBaseSendGroupMsgRequest {
    public String content;
    public List<NWImBaseUserInfoEntity> userList;
    /**
     * A plain int passed through from the Builder, which defaults to 0 when remindType is never
     * called.
     */
    public int remindType;

    private NWSendTextAtMsgRequest(){}

    public static class Builder{
        public String content;
        public long targetId;
        /**
         * Stored by reference: build hands the same list object to the request, so adding to or
         * clearing the list afterwards also changes every request built from it.
         */
        public List<NWImBaseUserInfoEntity> userList;
        public int remindType;
        public long senderUid;
        public String senderNick;
        public String senderPortrait;
        public Object extra;

        /**
         * The user list stays null if userList is never called, and build copies it without
         * checking.
         */
        public NWSendTextAtMsgRequest build(){
            NWSendTextAtMsgRequest request = new NWSendTextAtMsgRequest();
            request.content = this.content;
            request.targetId = this.targetId;
            request.userList = this.userList;
            request.remindType = this.remindType;
            NWImSimpleUserEntity senderInfo = new NWImSimpleUserEntity();
            senderInfo.uid = senderUid;
            senderInfo.nick = senderNick;
            senderInfo.portrait = senderPortrait;
            request.senderInfo = senderInfo;
            request.extra = extra;
            return request;
        }

        public Builder content(String content){
            this.content = content;
            return this;
        }

        public Builder targetId(long targetId){
            this.targetId = targetId;
            return this;
        }

        public Builder userList(List<NWImBaseUserInfoEntity> userList){
            this.userList = userList;
            return this;
        }

        public Builder remindType(int remindType){
            this.remindType = remindType;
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
