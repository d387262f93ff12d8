/*
 * Builds an insert-message request from a Flutter method call. The raw content map is wrapped in
 * an NwFlutterContentWrapper, and the content type, conversation type and target id are set on an
 * instance of this class, which extends NWInsertMessageRequest typed for BaseMessageContent.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class InsertMessageRequests extends NWInsertMessageRequest<BaseMessageContent> {
    public static InsertMessageRequests buildRequest(MethodCall call) {
        int contentType = call.argument("content_type");
        Map content = call.argument("content");
        int conversationType = call.argument("conversation_type");
        // Kept as a boxed Long; further down, a null value here becomes target id 0 instead of
        // failing on unboxing.
        Long targetId = NumberConverter.toLong(call.argument("target_id"));

        NwFlutterContentWrapper contentWrapper = new NwFlutterContentWrapper();
        contentWrapper.realDataContent = content;

        InsertMessageRequests insertRequest = new InsertMessageRequests();
        insertRequest.content = contentWrapper;
        insertRequest.customContentType = contentType;
        insertRequest.conversationType = conversationType;
        insertRequest.targetId = (targetId == null ? 0L : targetId);
        return insertRequest;
    }
}
