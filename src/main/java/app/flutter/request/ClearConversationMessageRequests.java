/*
 * Builds an NWClearConversationMessageRequest from a Flutter method call, copying only the target
 * id and conversation type; no extra value is read.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWClearConversationMessageRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

public class ClearConversationMessageRequests {
    public static NWClearConversationMessageRequest buildRequest(MethodCall call) {
        // The id goes through NumberConverter rather than a cast, since the standard channel codec
        // can deliver a Dart int as either Integer or Long.
        long targetId = NumberConverter.toLong(call.argument("target_id"));
        int conversationType = call.argument("conversation_type");

        NWClearConversationMessageRequest request = new NWClearConversationMessageRequest();
        request.targetId = targetId;
        request.conversationType = conversationType;

        return request;
    }
}
