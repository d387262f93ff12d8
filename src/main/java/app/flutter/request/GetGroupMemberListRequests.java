/*
 * Builds an NWGetGroupMemberListRequest from the cursor string, the group id and the extra value
 * of a Flutter method call.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

public class GetGroupMemberListRequests {
    public static NWGetGroupMemberListRequest buildRequest(MethodCall call) {
        Object extra = call.argument("extra");
        String cursor = call.argument("cursor");
        // The group id arrives under the shared target_id key and is stored as groupId.
        long groupId = NumberConverter.toLong(call.argument("target_id"));


        NWGetGroupMemberListRequest request = new NWGetGroupMemberListRequest();
        request.cursor = cursor;
        request.groupId = groupId;
        request.extra = extra;
        return request;
    }
}
