/*
 * Saves a whole user model sent from Dart under the argument user. The map is serialized to a JSON
 * string with Gson and handed to the user SDK, which reports success or an error through its
 * listener.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.SaveUserModelListener;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 更新用户信息
 */
public class SaveUserModelHandler implements MethodHandler{

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Map map = call.argument("user");
        // A missing user argument is answered at once with error code -1, and the SDK is never
        // called.
        if (map == null) {
            result.success(FlutterResponse.error(-1, "数据为空"));
            return;
        }
        FlutterUserSDK.getInstance().saveUserModel(NwGson.get().toJson(map), new SaveUserModelListener() {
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
