/*
 * Turns a Flutter method call into a private voice message send request. It reads the file URL,
 * duration, extend and extra arguments, plus the sender and receiver user maps. It then feeds all
 * of them through the request builder and returns the built request.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateVoiceMsgRequest;

import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

@SuppressWarnings("unchecked")
public class PrivateVoiceRequestParser {

    public static NWSendPrivateVoiceMsgRequest parse(MethodCall call) {
        String fileUrl = (String) call.argument("file_url");
        // Unboxing into a primitive double means a missing duration throws NullPointerException,
        // and a value that is not a Double throws ClassCastException.
        double duration = (Double) call.argument("duration");
        String extend = (String) call.argument("extend");
        // The extra argument is passed to the builder without a cast, so any argument type is
        // accepted.
        Object extra = call.argument("extra");

        Map senderUserModel = (Map) call.argument("sender");
        Map receiverUserModel = (Map) call.argument("receiver");

        // Both the sender and receiver maps must be present; if either is missing, its uid lookup
        // throws NullPointerException.
        long receiverUid = NumberConverter.toLong(receiverUserModel.get("uid"));
        String receiverNick = (String) receiverUserModel.get("nick");
        String receiverProtrait = (String) receiverUserModel.get("portrait");

        long senderUid = NumberConverter.toLong(senderUserModel.get("uid"));
        String senderNick = (String) senderUserModel.get("nick");
        String senderProtrait = (String) senderUserModel.get("portrait");

        NWSendPrivateVoiceMsgRequest.Builder builder = new NWSendPrivateVoiceMsgRequest.Builder();
        builder.fileUri(fileUrl).duration(duration).extend(extend).receiverInfo(receiverUid, receiverNick, receiverProtrait).extra(extra).senderInfo(senderUid, senderNick, senderProtrait);
        return builder.build();
    }

}
