/*
 * Checks a verification code sent to a phone: areaCode, phone and code come from the call's
 * arguments and go to the user SDK's verifier. Its listener answers with an empty success response
 * when the code is accepted, or with an error response holding the SDK's error code and message.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneVerifierListener;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class VerifyPhoneCodeHandler implements MethodHandler{

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String areaCode = call.argument("areaCode");
        String phone = call.argument("phone");
        String code = call.argument("code");
        FlutterUserSDK.getInstance().verifierPhoneCodeWithPhone(areaCode, phone, code, new PhoneVerifierListener() {
            @Override
            public void onError(NvwaError nvwaError) {
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
