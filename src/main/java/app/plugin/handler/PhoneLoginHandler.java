/*
 * Logs in with a phone number and SMS code by passing the Flutter call's area_code, phone_num and
 * code to the user SDK. The listener answers with the logged-in user's originUserModel JSON as a
 * map, or with the SDK's error. The argument keys are snake_case, unlike the areaCode and phone
 * keys of the password login.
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
 * 手机验证码登录: area_code, phone_num and the code received; answers the logged-in user.
 */
public class PhoneLoginHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String area_code = call.argument("area_code");
        String phone_num = call.argument("phone_num");
        String code = call.argument("code");
        FlutterUserSDK.getInstance().loginByPhone(area_code, phone_num, code, new PhoneLoginListener<NwFlutterUserModel>() {
            @Override
            public void onNewData(NwFlutterUserModel data) {
                // As in FetchUserModelHandler: the stored originUserModel JSON as a map.
                HashMap user = NwGson.get().fromJson(data.originUserModel, HashMap.class);
                // A null originUserModel string gives a null map, which is sent as the data.
                result.success(FlutterResponse.success(user));
            }

            @Override
            public void onError(NvwaError error) {
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
