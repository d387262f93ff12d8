/*
 * Asks the user SDK to send a phone-binding verification code to the number given by the call's
 * area_code and phone_num arguments. Only a result comes back: an empty success response when the
 * listener reports success, or an error response with the SDK's error code and message.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneBindCodeListener;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 手机获取绑定验证码
 */
public class PhoneBindCodeHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String area_code = call.argument("area_code");
        String phone_num = call.argument("phone_num");
        FlutterUserSDK.getInstance().getPhoneBindCode(area_code, phone_num, new PhoneBindCodeListener() {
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
