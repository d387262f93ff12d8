/*
 * Builds an NWSendGroupVoiceMsgRequest from a Flutter method call. The voice file_url becomes the
 * builder's fileUri and duration is passed as a double. Extend, the group target id, extra and the
 * sender_info fields are set through the remaining builder calls.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendGroupVoiceMsgRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendGroupVoiceMsgRequests {
    public static NWSendGroupVoiceMsgRequest buildRequest(MethodCall call) {
        String file_url = call.argument("file_url");
        // Unboxed into double, so duration must be present and must arrive as a Double. A whole
        // Dart int, say 5, would come through the codec as Integer and throw ClassCastException,
        // while 5.0 works.
        double duration = call.argument("duration");
        String extend = call.argument("extend");
        long targetId = NumberConverter.toLong(call.argument("target_id"));
        Object extra = call.argument("extra");
        Map sender_info = call.argument("sender_info");
        long sender_uid = NumberConverter.toLong(sender_info.get("uid"));
        String sender_nick = (String) sender_info.get("nick");
        String sender_portrait = (String) sender_info.get("portrait");
        NWSendGroupVoiceMsgRequest.Builder builder = new NWSendGroupVoiceMsgRequest.Builder();
        builder.fileUri(file_url);
        builder.duration(duration);
        builder.extend(extend);
        builder.targetId(targetId);
        builder.extra(extra);
        builder.senderInfo(sender_uid, sender_nick, sender_portrait);
        return builder.build();
    }
}
