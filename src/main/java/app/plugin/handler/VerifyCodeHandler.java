/*
 * Requests a verification code for the caller's areaCode and phone from the user SDK. It answers
 * the Flutter call with success, or with the SDK's error code and message, once the listener
 * reports back.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 设置密码: requests the verify code for areaCode and phone, the first step before checkVerifyCodeWithPhone and setPasswordWithPhone.
 */
public class VerifyCodeHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String areaCode = call.argument("areaCode");
        String phone = call.argument("phone");
        // The reply goes out only from the listener, from whichever of onError or onSuccess the
        // SDK calls.
        FlutterUserSDK.getInstance().getVerifyCodeWithPhone(areaCode, phone, new PhoneLoginCodeListener() {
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
