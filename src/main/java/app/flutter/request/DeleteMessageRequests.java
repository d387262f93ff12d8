/*
 * Builds an NWDeleteMessageRequest that picks out one message by target id, message id, sequence
 * id and conversation type, all read from a Flutter method call.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWDeleteMessageRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

public class DeleteMessageRequests {
    public static NWDeleteMessageRequest buildRequest(MethodCall call) {
        long targetId = NumberConverter.toLong(call.argument("target_id"));
        // Each of the three ids passes through NumberConverter; the key here is sequence_id, while
        // the resend builders read seq_id from their entity map.
        long messageId = NumberConverter.toLong(call.argument("message_id"));
        long sequenceId = NumberConverter.toLong(call.argument("sequence_id"));
        int conversationType = call.argument("conversation_type");

        NWDeleteMessageRequest request = new NWDeleteMessageRequest();
        request.targetId = targetId;
        request.messageId = messageId;
        request.sequenceId = sequenceId;
        request.conversationType = conversationType;

        return request;
    }
}
