/*
 * Builds an NWClearDraftRequest from the target_id and conversation_type arguments of a Flutter
 * method call, the same two keys the clear-conversation builder reads.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWClearDraftRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

public class ClearDraftRequests {
    public static NWClearDraftRequest buildRequest(MethodCall call) {
        long targetId = NumberConverter.toLong(call.argument("target_id"));
        // conversation_type is required: unboxing a null into int throws.
        int conversationType = call.argument("conversation_type");

        NWClearDraftRequest request = new NWClearDraftRequest();
        request.targetId = targetId;
        request.conversationType = conversationType;

        return request;
    }
}
