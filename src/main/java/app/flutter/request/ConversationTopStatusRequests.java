/*
 * Builds an NWConversationTopStatusRequest from a Flutter method call, reading the target id, the
 * conversation type and the top_status value.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWConversationTopStatusRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

public class ConversationTopStatusRequests {
    public static NWConversationTopStatusRequest buildRequest(MethodCall call) {
        long targetId = NumberConverter.toLong(call.argument("target_id"));
        int conversationType = call.argument("conversation_type");
        int top_status = call.argument("top_status");

        NWConversationTopStatusRequest request = new NWConversationTopStatusRequest();
        request.targetId = targetId;
        request.conversationType = conversationType;
        // The Flutter key top_status is stored in the request's topSign field; the int is copied
        // unchanged.
        request.topSign = top_status;

        return request;
    }
}
