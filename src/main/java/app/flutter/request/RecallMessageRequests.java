/*
 * Builds an NWRecallMessageRequest naming one message by target id, message id and conversation
 * type, all read from a Flutter method call; unlike the delete builder, it reads no sequence id.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWRecallMessageRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

public class RecallMessageRequests {
    public static NWRecallMessageRequest buildRequest(MethodCall call) {
        long targetId = NumberConverter.toLong(call.argument("target_id"));
        long messageId = NumberConverter.toLong(call.argument("message_id"));
        int conversationType = call.argument("conversation_type");

        NWRecallMessageRequest request = new NWRecallMessageRequest();
        request.targetId = targetId;
        request.messageId = messageId;
        request.conversationType = conversationType;


        return request;
    }
}
