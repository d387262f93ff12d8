/*
 * Builds an NWSendGroupTextMsgRequest from a Flutter method call, passing the text content, the
 * group target id, the opaque extra value and the uid, nick and portrait from the sender_info map
 * to the request builder.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendGroupTextMsgRequests {
    public static NWSendGroupTextMsgRequest buildRequest(MethodCall call) {
        String content = call.argument("content");
        long targetId = NumberConverter.toLong(call.argument("target_id"));
        Object extra = call.argument("extra");
        Map sender_info = call.argument("sender_info");
        long sender_uid = NumberConverter.toLong(sender_info.get("uid"));
        // If nick or portrait is left out of the map, the cast yields null and that null is passed
        // on to the builder.
        String sender_nick = (String) sender_info.get("nick");
        String sender_portrait = (String) sender_info.get("portrait");
        NWSendGroupTextMsgRequest.Builder builder = new NWSendGroupTextMsgRequest.Builder();
        builder.content(content);
        builder.targetId(targetId);
        builder.extra(extra);
        builder.senderInfo(sender_uid, sender_nick, sender_portrait);
        return builder.build();
    }
}
