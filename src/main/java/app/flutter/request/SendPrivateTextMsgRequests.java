/*
 * Builds an NWSendPrivateTextMsgRequest from a Flutter method call, giving the builder the text
 * content, the opaque extra value and the uid, nick and portrait of both the receiver and the
 * sender maps.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendPrivateTextMsgRequests {
    public static NWSendPrivateTextMsgRequest buildRequest(MethodCall call) {
        String content = call.argument("content");
        Object extra = call.argument("extra");
        Map sender = call.argument("sender");
        Map receiver = call.argument("receiver");
        long r_uid = NumberConverter.toLong(receiver.get("uid"));
        // nick and portrait are cast to String, so a value of any other type throws
        // ClassCastException, while a missing key passes null on.
        String r_nick = (String) receiver.get("nick");
        String r_portrait = (String) receiver.get("portrait");

        long s_uid = NumberConverter.toLong(sender.get("uid"));
        String s_nick = (String) sender.get("nick");
        String s_portrait = (String) sender.get("portrait");
        NWSendPrivateTextMsgRequest.Builder builder = new NWSendPrivateTextMsgRequest.Builder();
        builder.content(content);
        builder.extra(extra);
        builder.receiverInfo(r_uid, r_nick, r_portrait);
        builder.senderInfo(s_uid, s_nick, s_portrait);
        return builder.build();
    }
}
