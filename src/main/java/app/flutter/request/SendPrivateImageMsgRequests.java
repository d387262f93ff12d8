/*
 * Builds an NWSendPrivateImageMsgRequest from a Flutter method call. file_url becomes the
 * builder's fileUri, and extend and extra are passed through. The receiver and sender maps each
 * yield uid, nick and portrait for receiverInfo and senderInfo.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendPrivateImageMsgRequests {
    public static NWSendPrivateImageMsgRequest buildRequest(MethodCall call) {
        String file_url = call.argument("file_url");
        String extend = call.argument("extend");
        Object extra = call.argument("extra");
        Map sender = call.argument("sender");
        Map receiver = call.argument("receiver");
        // The receiver map is read before the sender map, so a missing receiver fails before the
        // sender map is touched.
        long r_uid = NumberConverter.toLong(receiver.get("uid"));
        String r_nick = (String) receiver.get("nick");
        String r_portrait = (String) receiver.get("portrait");

        long s_uid = NumberConverter.toLong(sender.get("uid"));
        String s_nick = (String) sender.get("nick");
        String s_portrait = (String) sender.get("portrait");
        NWSendPrivateImageMsgRequest.Builder builder = new NWSendPrivateImageMsgRequest.Builder();
        builder.fileUri(file_url);
        builder.extend(extend);
        builder.receiverInfo(r_uid, r_nick, r_portrait);
        builder.extra(extra);
        builder.senderInfo(s_uid, s_nick, s_portrait);
        return builder.build();
    }
}
