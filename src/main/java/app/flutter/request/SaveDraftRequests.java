/*
 * Builds an NWSaveDraftRequest holding the draft text for one conversation, read from the
 * target_id, conversation_type and content arguments of a Flutter method call.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWSaveDraftRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

public class SaveDraftRequests {
    public static NWSaveDraftRequest buildRequest(MethodCall call) {
        long targetId = NumberConverter.toLong(call.argument("target_id"));
        int conversationType = call.argument("conversation_type");
        // Unlike the custom-message builders, content here is a plain String rather than a map.
        String content = call.argument("content");

        NWSaveDraftRequest request = new NWSaveDraftRequest();

        request.targetId = targetId;
        request.conversationType = conversationType;
        request.content = content;

        return request;
    }
}
