/*
 * Binds a phone number to the logged-in account by passing the Flutter call's area_code, phone_num
 * and received code to the user SDK. It replies once the SDK's listener reports success or an
 * error.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneBindListener;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 手机号绑定: area_code, phone_num and the code received on it, for the logged-in user.
 */
public class PhoneBindHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String area_code = call.argument("area_code");
        String phone_num = call.argument("phone_num");
        String code = call.argument("code");
        FlutterUserSDK.getInstance().phoneBind(area_code, phone_num, code, new PhoneBindListener() {
            @Override
            public void onError(NvwaError error) {
                // An SDK failure is answered through result.success, with the error's code and
                // message inside the response body.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
