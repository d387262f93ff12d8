/*
 * Turns a Flutter method call into an NWChatMessageRequest by copying its target_id,
 * conversation_type and extra arguments onto a new request object.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

public class ChatMessageRequests {
    public static NWChatMessageRequest buildRequest(MethodCall call) {
        Object extra = call.argument("extra");
        long targetId = NumberConverter.toLong(call.argument("target_id"));
        // Unboxed into int, so a missing or null conversation_type throws NullPointerException
        // here.
        int conversationType = call.argument("conversation_type");

        NWChatMessageRequest request = new NWChatMessageRequest();
        request.targetId = targetId;
        request.conversationType = conversationType;
        request.extra = extra;

        return request;
    }
}
