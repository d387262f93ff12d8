/*
 * Builds an NWSendGroupCustomMsgRequest typed for BaseMessageContent from a Flutter method call.
 * The content map is wrapped unchanged in an NwFlutterContentWrapper and passed to the builder
 * together with its content type. The group target id, the opaque extra value and the sender's
 * uid, nick and portrait go through the other builder setters.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendGroupCustomMsgRequests {
    public static NWSendGroupCustomMsgRequest<BaseMessageContent> buildRequest(MethodCall call) {
        Map content = call.argument("content");
        int content_type = call.argument("content_type");
        long targetId = NumberConverter.toLong(call.argument("target_id"));
        Object extra = call.argument("extra");
        // sender_info is required: a null map throws NullPointerException at the uid lookup.
        Map sender_info = call.argument("sender_info");
        long sender_uid = NumberConverter.toLong(sender_info.get("uid"));
        String sender_nick = (String) sender_info.get("nick");
        String sender_portrait = (String) sender_info.get("portrait");


        NwFlutterContentWrapper contentWrapper = new NwFlutterContentWrapper();
        contentWrapper.realDataContent = content;

        NWSendGroupCustomMsgRequest.Builder builder = new NWSendGroupCustomMsgRequest.Builder();
        builder.content(contentWrapper, content_type);
        builder.targetId(targetId);
        builder.extra(extra);
        builder.senderInfo(sender_uid, sender_nick, sender_portrait);
        return builder.build();
    }
}
