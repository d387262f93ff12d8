/*
 * Builds an NWGetConversationWithTargetIdRequest from a Flutter method call whose
 * conversationTargetInfos argument is a JSON string. The string is parsed into a list of
 * target-info entities and stored next to the opaque extra value.
 */
package app.flutter.request;

import com.google.gson.reflect.TypeToken;
import com.obronix.common.newimcomponent.api.model.NWConversationTargetInfoEntity;
import com.obronix.common.newimcomponent.api.model.request.NWGetConversationWithTargetIdRequest;

import app.util.UserJsonHelper;

import io.flutter.plugin.common.MethodCall;

import java.util.List;

public class GetConversationWithTargetIdRequests {
    public static NWGetConversationWithTargetIdRequest buildRequest(MethodCall call) {
        String conversationTargetInfos = call.argument("conversationTargetInfos");
        Object extra = call.argument("extra");
        // The anonymous TypeToken subclass keeps the generic List element type at runtime, so the
        // JSON entries can be read as NWConversationTargetInfoEntity objects.
        List<NWConversationTargetInfoEntity> conversationTargetInfo = UserJsonHelper.getInstance().fromJson(conversationTargetInfos,
                new TypeToken<List<NWConversationTargetInfoEntity>>() {
                });

        NWGetConversationWithTargetIdRequest request = new NWGetConversationWithTargetIdRequest();
        request.conversationTargetInfo = conversationTargetInfo;
        request.extra = extra;
        return request;
    }
}
