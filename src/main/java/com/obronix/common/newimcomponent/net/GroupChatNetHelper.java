/*
 * Builds the group-chat requests. Each static method copies fields from a caller's request object
 * into a nested NvwaIMParamEntity subclass, tagged by its @Request urlKey. It then returns the
 * Observable from RxNetwork.requestSimple, typed by the caller's responseClass. Every method reads
 * the request's fields without a null check, so the request must be non-null. In each method that
 * takes a group id, it goes into target_id. Only createGroupChat derives a value instead of
 * copying one: its request_id.
 */
package com.obronix.common.newimcomponent.net;

import android.text.TextUtils;

import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.newimcomponent.api.model.response.NWGroupInfoEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspDismissGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspQuitGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspjoinGroupEntity;
import com.obronix.common.newimcomponent.net.model.NvwaIMParamEntity;
import com.obronix.nvwahttp.base.request.Request;

import app.login.util.IdGenerator;
import app.network.rx.RxNetwork;
import app.download.response.DownloadResponse;

import java.util.List;

import rx.Observable;

public class GroupChatNetHelper {

    public static <T extends NWGroupInfoEntity<?>> Observable<DownloadResponse<T>> createGroupChat(
            NWCreateGroupRequest request,
            Class<T> responseClass) {

        CreateGroupChatParam param = new CreateGroupChatParam();
        // member_ids keeps the caller's list as given. A null or empty list is not checked here.
        param.member_ids = request.memberIds;
        param.name = request.groupName;
        param.portrait = request.portrait;
        // Without a uid a generated id is used; otherwise the current time joined with the uid
        param.request_id = TextUtils.isEmpty(request.uid) ? IdGenerator.generateId() : System.currentTimeMillis() + request.uid;
        param.extra = request.extra;
        return RxNetwork.requestSimple(param, responseClass);
    }

    public static <T extends NWRspjoinGroupEntity<?>> Observable<DownloadResponse<T>> joinGroupChat(
            NWJoinGroupRequest request,
            Class<T> responseClass) {

        JoinGroupChatParam param = new JoinGroupChatParam();
        // inviter is a list of ids passed as given, while the single groupId becomes target_id.
        param.inviter = request.inviter;
        param.target_id = request.groupId;
        param.extra = request.extra;
        return RxNetwork.requestSimple(param, responseClass);
    }


    public static <T extends NWRspQuitGroupEntity<?>> Observable<DownloadResponse<T>> quitGroupChat(
            NWQuitGroupRequest request,
            Class<T> responseClass) {

        QuitGroupChatParam param = new QuitGroupChatParam();
        param.target_id = request.groupId;
        param.extra = request.extra;
        return RxNetwork.requestSimple(param, responseClass);
    }


    public static <T extends NWRspKickoutGroupEntity<?>> Observable<DownloadResponse<T>> kickOutGroupChat(
            NWKickoutGroupRequest request,
            Class<T> responseClass) {

        KickOutGroupChatParam param = new KickOutGroupChatParam();
        param.target_id = request.groupId;
        // Exactly one member id is sent per call, so removing several members takes several
        // requests.
        param.member_id = request.memberId;
        param.extra = request.extra;
        return RxNetwork.requestSimple(param, responseClass);
    }

    public static <T extends NWRspDismissGroupEntity<?>> Observable<DownloadResponse<T>> dismissGroupChat(
            NWDismissGroupRequest request,
            Class<T> responseClass) {

        DismissGroupChatParam param = new DismissGroupChatParam();
        param.target_id = request.groupId;
        param.extra = request.extra;
        return RxNetwork.requestSimple(param, responseClass);
    }


    public static <T extends NWRspGroupMemberListEntity<?, ?>> Observable<DownloadResponse<T>> getGroupMemberList(
            NWGetGroupMemberListRequest request,
            Class<T> responseClass) {

        MembersGroupChatParam param = new MembersGroupChatParam();
        param.target_id = request.groupId;
        // cursor is a String copied unchanged, so a null cursor is sent as null.
        param.cursor = request.cursor;
        param.extra = request.extra;
        return RxNetwork.requestSimple(param, responseClass);
    }

    @Request(urlKey = "IMCENTER_MESSAGE_V2_CREATE_GROUP")
    public static class CreateGroupChatParam extends NvwaIMParamEntity {
        public List<Long> member_ids;
        public String name;
        public String portrait;
        /**
         * Declared as a String because createGroupChat builds it either from IdGenerator or by
         * string concatenation.
         */
        public String request_id;
    }

    @Request(urlKey = "IMCENTER_MESSAGE_V2_JOIN_GROUP")
    public static class JoinGroupChatParam extends NvwaIMParamEntity {
        public List<Long> inviter;
        public long target_id;
    }

    @Request(urlKey = "IMCENTER_MESSAGE_V2_QUIT_GROUP")
    public static class QuitGroupChatParam extends NvwaIMParamEntity {
        public long target_id;
    }

    @Request(urlKey = "IMCENTER_MESSAGE_V2_KICKOUT_GROUP")
    public static class KickOutGroupChatParam extends NvwaIMParamEntity {
        public long target_id;
        public long member_id;
    }

    @Request(urlKey = "IMCENTER_MESSAGE_V2_GROUP_DISMISS")
    public static class DismissGroupChatParam extends NvwaIMParamEntity {
        public long target_id;
    }

    @Request(urlKey = "IMCENTER_MESSAGE_V2_GROUP_MEMBERS")
    public static class MembersGroupChatParam extends NvwaIMParamEntity {
        public long target_id;
        public String cursor;
    }
}
