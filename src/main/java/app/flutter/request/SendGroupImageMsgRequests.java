/*
 * Builds an NWSendGroupImageMsgRequest from a Flutter method call. The file_url argument goes to
 * the builder's fileUri, and extend, the group target id, extra and the uid, nick and portrait
 * from sender_info go to the matching setters.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendGroupImageMsgRequests {
    public static NWSendGroupImageMsgRequest buildRequest(MethodCall call) {
        // file_url and extend are assigned as String, so a value of any other type fails with
        // ClassCastException here.
        String file_url = call.argument("file_url");
        String extend = call.argument("extend");
        long targetId = NumberConverter.toLong(call.argument("target_id"));
        Object extra = call.argument("extra");
        Map sender_info = call.argument("sender_info");
        long sender_uid = NumberConverter.toLong(sender_info.get("uid"));
        String sender_nick = (String) sender_info.get("nick");
        String sender_portrait = (String) sender_info.get("portrait");
        NWSendGroupImageMsgRequest.Builder builder = new NWSendGroupImageMsgRequest.Builder();
        builder.fileUri(file_url);
        builder.extend(extend);
        builder.targetId(targetId);
        builder.extra(extra);
        builder.senderInfo(sender_uid, sender_nick, sender_portrait);
        return builder.build();
    }
}
