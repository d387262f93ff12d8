/*
 * Builds an NWSetConversationNotificationRequest from a Flutter method call, copying the target
 * id, conversation type, notification_status and the opaque extra value onto a new request.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWSetConversationNotificationRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

public class SetConversationNotificationRequests {
    public static NWSetConversationNotificationRequest buildRequest(MethodCall call) {
        long targetId = NumberConverter.toLong(call.argument("target_id"));
        int conversationType = call.argument("conversation_type");
        // notification_status is unboxed into int, so, like conversation_type, it must be present
        // and be an Integer.
        int notificationStatus = call.argument("notification_status");
        Object extra = call.argument("extra");

        NWSetConversationNotificationRequest request = new NWSetConversationNotificationRequest();
        request.targetId = targetId;
        request.conversationType = conversationType;
        request.notificationStatus = notificationStatus;
        request.extra = extra;

        return request;
    }
}
