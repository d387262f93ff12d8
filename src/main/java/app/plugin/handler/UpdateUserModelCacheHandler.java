/*
 * Replaces the cached user model with one sent from Dart under the argument user. The map is
 * turned into JSON, and that JSON is parsed into a user model object. The same JSON string is then
 * stored on the model as originUserModel before the SDK caches it.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.flutter.NwFlutterUserModel;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 更新用户信息
 */
public class UpdateUserModelCacheHandler implements MethodHandler{

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Map map = call.argument("user");
        // A missing map gets error code -1, and nothing is cached.
        if (map == null) {
            result.success(FlutterResponse.error(-1, "数据为空"));
            return;
        }
        String user = NwGson.get().toJson(map);
        NwFlutterUserModel userModel = NwGson.get().fromJson(user, NwFlutterUserModel.class);
        // Any field the model class does not declare is skipped by the Gson parse, but it is kept
        // here in the raw JSON text.
        userModel.originUserModel = user;
        FlutterUserSDK.getInstance().updateUserModelCache(userModel, new SaveUserModelListener() {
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
