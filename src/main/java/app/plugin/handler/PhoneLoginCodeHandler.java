/*
 * Requests a login verification code for the phone given by the call's area_code and phone_num
 * arguments. The SDK listener decides the reply: onSuccess sends an empty success response and
 * onError sends one carrying the error code and message. Both paths reply through result.success,
 * so the Dart side reads the outcome from the response map.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 获取手机号登录的验证码
 */
public class PhoneLoginCodeHandler implements MethodHandler{

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String area_code = call.argument("area_code");
        String phone_num = call.argument("phone_num");
        FlutterUserSDK.getInstance().getPhoneLoginCode(area_code, phone_num, new PhoneLoginCodeListener() {
            @Override
            public void onError(NvwaError error) {
                Map<String, Object> res = FlutterResponse.error(error.errorCode, error.errorMessage);
                result.success(res);
            }

            @Override
            public void onSuccess() {
                Map<String, Object> res = FlutterResponse.success();
                result.success(res);
            }
        });
    }
}
