/*
 * Builds an NWSendPrivateCustomMsgRequest typed for BaseMessageContent from a Flutter method call.
 * The content map is wrapped unchanged in an NwFlutterContentWrapper and given to the builder with
 * content_type. The receiver and sender maps each supply uid, nick and portrait for receiverInfo
 * and senderInfo, next to the opaque extra value.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendPrivateCustomMsgRequests {
    public static NWSendPrivateCustomMsgRequest<BaseMessageContent> buildRequest(MethodCall call) {
        Map content = call.argument("content");
        int content_type = call.argument("content_type");
        Object extra = call.argument("extra");
        Map sender = call.argument("sender");
        Map receiver = call.argument("receiver");
        // Both the receiver and sender maps are required; either one being null throws
        // NullPointerException at its uid lookup.
        long r_uid = NumberConverter.toLong(receiver.get("uid"));
        String r_nick = (String) receiver.get("nick");
        String r_portrait = (String) receiver.get("portrait");

        long s_uid = NumberConverter.toLong(sender.get("uid"));
        String s_nick = (String) sender.get("nick");
        String s_portrait = (String) sender.get("portrait");


        NwFlutterContentWrapper contentWrapper = new NwFlutterContentWrapper();
        contentWrapper.realDataContent = content;

        NWSendPrivateCustomMsgRequest.Builder builder = new NWSendPrivateCustomMsgRequest.Builder();
        builder.content(contentWrapper, content_type);
        builder.extra(extra);
        builder.receiverInfo(r_uid, r_nick, r_portrait);
        builder.senderInfo(s_uid, s_nick, s_portrait);
        return builder.build();
    }
}
