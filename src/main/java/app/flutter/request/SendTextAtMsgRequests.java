/*
 * Builds an NWSendTextAtMsgRequest for a group text that carries a user list and a remind type,
 * from a Flutter method call. The users argument is a JSON string, parsed into a list of
 * NWImBaseUserInfoEntity. That list goes to the builder along with the text, remind_type, the
 * group target id, extra and the sender_info fields.
 */
package app.flutter.request;

import com.google.gson.reflect.TypeToken;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.request.NWSendTextAtMsgRequest;

import app.util.NumberConverter;
import app.util.UserJsonHelper;

import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;

public class SendTextAtMsgRequests {
    public static NWSendTextAtMsgRequest buildRequest(MethodCall call) {
        String content = call.argument("content");
        // remind_type is unboxed into int, so it must be present and be an Integer.
        int remindType = call.argument("remind_type");
        String usersString = call.argument("users");
        // The anonymous TypeToken subclass keeps the List element type at runtime, so the JSON
        // entries become NWImBaseUserInfoEntity objects.
        List<NWImBaseUserInfoEntity> users = UserJsonHelper.getInstance().fromJson(usersString,
                new TypeToken<List<NWImBaseUserInfoEntity>>() {
                });

        long targetId = NumberConverter.toLong(call.argument("target_id"));
        Object extra = call.argument("extra");
        Map sender_info = call.argument("sender_info");
        long sender_uid = NumberConverter.toLong(sender_info.get("uid"));
        String sender_nick = (String) sender_info.get("nick");
        String sender_portrait = (String) sender_info.get("portrait");

        NWSendTextAtMsgRequest.Builder builder = new NWSendTextAtMsgRequest.Builder();
        builder.content(content);
        builder.remindType(remindType);
        builder.targetId(targetId);

        builder.userList(users);
        builder.extra(extra);
        builder.senderInfo(sender_uid, sender_nick, sender_portrait);
        return builder.build();
    }
}
