/*
 * Sends part of the user profile to the user SDK. The map under the profile argument is serialized
 * to a JSON string with Gson and passed to updatePartialUserProfile. The listener answers with an
 * empty success response or an error response carrying the SDK's code and message.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.UpdateUserProfileListener;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 更新用户信息
 */
public class UpdatePartialProfileHandler implements MethodHandler{

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Map map = call.argument("profile");
        // Without a profile map the call ends at once with error code -1, and the SDK is not
        // reached.
        if (map == null) {
            result.success(FlutterResponse.error(-1, "数据为空"));
            return;
        }
        String profile = NwGson.get().toJson(map);
        FlutterUserSDK.getInstance().updatePartialUserProfile(profile, new UpdateUserProfileListener() {
            @Override
            public void onError(NvwaError error) {
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
