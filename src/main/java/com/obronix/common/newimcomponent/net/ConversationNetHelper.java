/*
 * Builds the conversation requests of the IM layer. Each static method copies its arguments or
 * request object into a new parameter object and returns the Observable from
 * RxNetwork.requestSimple. The reply is typed either by a fixed entity class or by the caller's
 * responseClass. Every nested parameter class extends NvwaIMParamEntity, which supplies the shared
 * extra field, and carries its own @Request urlKey, so the class chosen is what tells one call
 * from another. Calls share no state and need no particular order, and every method logs its name
 * under the NWIMSDK tag before building its request.
 */
package com.obronix.common.newimcomponent.net;

import com.google.gson.JsonElement;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspClearAllUnreadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspClearConversationMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWRspConversationNotificationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspDeleteConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspTotalUnReadCountEntity;
import com.obronix.common.newimcomponent.api.model.request.NWConversationTopStatusRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteConversationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.domain.entity.RspConversationListEntity;
import com.obronix.common.newimcomponent.net.model.NvwaIMParamEntity;
import com.obronix.common.newimcomponent.net.model.TargetInfo;
import com.obronix.nvwahttp.base.request.Request;

import app.network.rx.RxNetwork;
import app.download.response.DownloadResponse;

import java.util.List;

import rx.Observable;

public class ConversationNetHelper {

    /**
     * The two version ids are copied unchanged. This method and requestNewConversations take the
     * same parameter types and fill the same fields, so swapping top_version_id with version_id at
     * a call site still compiles.
     */
    public static Observable<DownloadResponse<RspConversationListEntity>> getHistoryConversations(
            long top_version_id, long version_id, Object extra) {
        IKLog.i("NWIMSDK", "The getHistoryConversations method is called");
        RqConversationHistoryParams params = new RqConversationHistoryParams();
        params.top_version_id = top_version_id;
        params.version_id = version_id;
        params.extra = extra;
        return RxNetwork.requestSimple(params, RspConversationListEntity.class);
    }

    /**
     * Same shape as getHistoryConversations, but it builds RqNewConversationParams, so the reply
     * still parses into RspConversationListEntity while the request carries the NEW_CONVERSATION
     * urlKey instead.
     */
    public static Observable<DownloadResponse<RspConversationListEntity>> requestNewConversations(
            long top_version_id, long version_id, Object extra) {
        IKLog.i("NWIMSDK", "The requestNewConversations method is called");
        RqNewConversationParams params = new RqNewConversationParams();
        params.top_version_id = top_version_id;
        params.version_id = version_id;
        params.extra = extra;
        return RxNetwork.requestSimple(params, RspConversationListEntity.class);
    }


    public static Observable<DownloadResponse<RspConversationListEntity>> getFirstScreen(Object extra) {
        IKLog.i("NWIMSDK", "The getFirstScreen method is called");
        // Declared as the base type because only extra is set. RqFirstScreenParams adds no fields,
        // so the subclass matters only for its urlKey.
        NvwaIMParamEntity entity = new RqFirstScreenParams();
        entity.extra = extra;
        return RxNetwork.requestSimple(entity, RspConversationListEntity.class);
    }


    /**
     * request must not be null, because its fields are read with no check. The caller's
     * responseClass is passed straight to RxNetwork.requestSimple (a POST, like every IM call), so T
     * decides how the reply is typed.
     */
    public static <T extends NWRspMarkConversationReadEntity<?>> Observable<DownloadResponse<T>> markConversationRead(NWMarkConversationReadRequest request, Class<T> responseClass) {
        IKLog.i("NWIMSDK", "The makConversationRead method is called");
        // The camelCase fields of the request go into the snake_case fields that the params class
        // declares. A null request.extra is copied as null, since nothing here checks it.
        RqMarkConversationReadParams params = new RqMarkConversationReadParams();
        params.extra = request.extra;
        params.conversation_type = request.conversationType;
        params.target_id = request.targetId;
        return RxNetwork.requestSimple(params, responseClass);
    }


    public static <T extends NWRspDeleteConversationEntity<?>> Observable<DownloadResponse<T>> deleteConversation(NWDeleteConversationRequest request, Class<T> responseClass) {
        // Mirrors markConversationRead field for field. The request must be non-null because its
        // fields are read without a check, and responseClass decides how the reply is typed.
        IKLog.i("NWIMSDK", "The deleteConversation method is called");
        RqDeleteConversationParams params = new RqDeleteConversationParams();
        params.extra = request.extra;
        params.conversation_type = request.conversationType;
        params.target_id = request.targetId;
        return RxNetwork.requestSimple(params, responseClass);
    }

    public static <T extends NWRspTotalUnReadCountEntity<?>> Observable<DownloadResponse<T>> getTotalUnreadCount(NWTotalUnreadCountRequest request, Class<T> responseClass) {
        IKLog.i("NWIMSDK", "The getTotalUnreadCount method is called");
        NvwaIMParamEntity entity = new RqTotalUnreadCountParams();
        // Unlike the other methods that take a request object, this one accepts null. The call
        // still goes out, with extra simply left unset.
        if (request != null) {
            entity.extra = request.extra;
        }
        return RxNetwork.requestSimple(entity, responseClass);
    }


    public static <T extends NWConversationEntity<?, ?>> Observable<DownloadResponse<JsonElement>> updateConversationTopStatus(NWConversationTopStatusRequest request) {
        // The reply is typed as a raw JsonElement rather than an entity class, so callers parse it
        // themselves. The request must be non-null.
        IKLog.i("NWIMSDK", "The updateConversationTopStatus method is called");
        RqConversationTopStatusParams params = new RqConversationTopStatusParams();
        params.target_id = request.targetId;
        params.conversation_type = request.conversationType;
        params.top_sign = request.topSign;
        params.extra = request.extra;
        return RxNetwork.requestSimple(params, JsonElement.class);
    }

    public static Observable<DownloadResponse<NWRspClearAllUnreadEntity>> clearConversationAllUnread(long uid) {
        IKLog.i("NWIMSDK", "The clearConversationAllUnread method is called");
        // Only uid is sent. This is the one conversation call that never sets extra.
        RqClearAllUnreadParams params = new RqClearAllUnreadParams();
        params.uid = uid;
        return RxNetwork.requestSimple(params, NWRspClearAllUnreadEntity.class);
    }

    public static Observable<DownloadResponse<RspConversationListEntity>> queryConversationProperty(
            long owner_id, List<TargetInfo> target_infos, Object extra) {
        IKLog.i("NWIMSDK", "The queryConversationProperty method is called");
        RqConversationPropertyParams params = new RqConversationPropertyParams();
        params.owner_id = owner_id;
        // The field keeps the caller's list reference as given. A null or empty list is passed on
        // without a check.
        params.target_infos = target_infos;
        params.extra = extra;
        return RxNetwork.requestSimple(params, RspConversationListEntity.class);
    }

    public static Observable<DownloadResponse<NWRspClearConversationMessageEntity>> clearConversationMessage(
            long uid, long target_id, int conv_type, Object extra) {
        IKLog.i("NWIMSDK", "The clearConversationMessage method is called");
        // The params class names its type field conv_type where the other classes use
        // conversation_type. When editing, keep each class's own field names.
        RqClearConversationMessageParams params = new RqClearConversationMessageParams();
        params.uid = uid;
        params.target_id = target_id;
        params.conv_type = conv_type;
        params.extra = extra;
        return RxNetwork.requestSimple(params, NWRspClearConversationMessageEntity.class);
    }


    public static Observable<DownloadResponse<NWRspConversationNotificationEntity>> setConversationNotificationStatus(
            long target_id, int undisturbed_sign, int conversation_type, Object extra) {
        IKLog.i("NWIMSDK", "The setConversationNotificationStatus method is called");
        // The argument order is target_id, undisturbed_sign, conversation_type. The two int
        // arguments can be swapped at a call site without a compile error.
        RqConversationNotificationParams params = new RqConversationNotificationParams();
        params.target_id = target_id;
        params.undisturbed_sign = undisturbed_sign;
        params.conversation_type = conversation_type;
        params.extra = extra;
        return RxNetwork.requestSimple(params, NWRspConversationNotificationEntity.class);
    }

    /**
     * The version-id pair has the same names and types as in RqConversationHistoryParams, so both
     * classes are filled the same way and differ only by urlKey.
     */
    @Request(urlKey = "IMCENTER_MESSAGE_V2_NEW_CONVERSATION")
    public static class RqNewConversationParams extends NvwaIMParamEntity {
        public long top_version_id;
        public long version_id;
    }

    @Request(urlKey = "IMCENTER_MESSAGE_V2_HISTORY_CONVERSATION")
    public static class RqConversationHistoryParams extends NvwaIMParamEntity {
        public long top_version_id;
        public long version_id;
    }

    @Request(urlKey = "IMCENTER_MESSAGE_V2_FIRST_SCREEN_CONVERSATION")
    public static class RqFirstScreenParams extends NvwaIMParamEntity {
    }

    @Request(urlKey = "IMCENTER_MESSAGE_V2_CONVERSATION_READ")
    public static class RqMarkConversationReadParams extends NvwaIMParamEntity {
        public int conversation_type;
        public long target_id;
    }

    @Request(urlKey = "IMCENTER_MESSAGE_V2_CONVERSATION_DEL")
    public static class RqDeleteConversationParams extends NvwaIMParamEntity {
        public int conversation_type;
        public long target_id;
    }

    /**
     * Has no fields of its own: only the urlKey and the inherited extra are sent, and extra only
     * when the caller gave a request.
     */
    @Request(urlKey = "IMCENTER_MESSAGE_V2_UNREAD_COUNT")
    public static class RqTotalUnreadCountParams extends NvwaIMParamEntity {
    }

    @Request(urlKey = "IMCENTER_MESSAGE_V2_CONVERSATION_SET_TOP")
    public static class RqConversationTopStatusParams extends NvwaIMParamEntity {
        public long target_id;
        public int conversation_type;
        public int top_sign;
    }

    @Request(urlKey = "IMCENTER_MESSAGE_V2_CLEAR_ALL_UNREAD")
    public static class RqClearAllUnreadParams extends NvwaIMParamEntity {
        public long uid;
    }

    /**
     * owner_id and target_infos are filled by queryConversationProperty, whose reply is typed as
     * the same list entity that the paging calls use.
     */
    @Request(urlKey = "IMCENTER_MESSAGE_V2_CONVERSATION_WITH_TARGETS")
    public static class RqConversationPropertyParams extends NvwaIMParamEntity {
        public long owner_id;
        public List<TargetInfo> target_infos;
    }

    @Request(urlKey = "IMCENTER_MESSAGE_V2_CLEAR_CONVERSATION")
    public static class RqClearConversationMessageParams extends NvwaIMParamEntity {
        public long uid;
        public long target_id;
        public int conv_type;
    }

    /**
     * The undisturbed_sign and conversation_type fields are ints copied unchanged. No range is
     * enforced here.
     */
    @Request(urlKey = "IMCENTER_MESSAGE_V2_CONVERSATION_SET_UNDISTURBED")
    public static class RqConversationNotificationParams extends NvwaIMParamEntity {
        public long target_id;
        public int undisturbed_sign;
        public int conversation_type;
    }
}
