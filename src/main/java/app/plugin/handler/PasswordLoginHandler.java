/*
 * Logs in with phone and password through the user SDK and answers the Flutter call with the
 * logged-in user as a map, or with the SDK's error code and message. The areaCode, phone, password
 * and code arguments go to the SDK unchanged, and the reply is sent only from the listener.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.flutter.NwFlutterUserModel;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * 密码登录: areaCode, phone, password and, after a 645 answer, the code received; answers the logged-in user.
 */
public class PasswordLoginHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String areaCode = call.argument("areaCode");
        String phone = call.argument("phone");
        String password = call.argument("password");
        // call.argument gives null for an absent key, so code is null unless the caller sends one.
        String code = call.argument("code");
        FlutterUserSDK.getInstance().loginByPasswordWithPhone(areaCode, phone, password, code, new PhoneLoginListener<NwFlutterUserModel>() {
            @Override
            public void onNewData(NwFlutterUserModel data) {
                // As in FetchUserModelHandler: the stored originUserModel JSON as a map.
                HashMap user = NwGson.get().fromJson(data.originUserModel, HashMap.class);
                // Only the originUserModel JSON reaches Flutter, not the model's other fields; a
                // null JSON string makes the sent data null.
                result.success(FlutterResponse.success(user));
            }

            @Override
            public void onError(NvwaError error) {
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
