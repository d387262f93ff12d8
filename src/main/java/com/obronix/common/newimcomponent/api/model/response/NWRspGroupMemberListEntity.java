/*
 * Describes a Gson-parsed page of group members. Each member pairs a user object of type U with an
 * integer identity, and the page info holds the total, a string cursor and a has-more flag.
 */
package com.obronix.common.newimcomponent.api.model.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.model.NvwaBaseWithUserEntity;

import java.util.List;

@Keep
public class NWRspGroupMemberListEntity<E, U> extends NvwaBaseWithUserEntity<E> {

    /**
     * Has no SerializedName, so the JSON key must be exactly page_info, and likewise members.
     */
    public PageInfoBean page_info;
    public List<MemberEntity<U>> members;

    @Keep
    public static class MemberEntity<U> {

        @SerializedName("user_info")
        public U userInfo;
        @SerializedName("identity")
        public int identity;
    }

    @Keep
    public static class PageInfoBean {
        /**
         * total : 2
         * next_cursor : 1
         * has_more : false
         */

        public int total;
        public String next_cursor;
        public boolean has_more;
    }
}
