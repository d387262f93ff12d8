/*
 * Sets a password for a phone account: areaCode, phone and password are read from the call and
 * passed to the user SDK, which replies through its listener. Success gives an empty success
 * response, and an error gives an error response with the SDK's code and message. Arguments are
 * passed on without checks, including null values.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhonePwdListener;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SetPasswordHandler implements MethodHandler{

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String areaCode = call.argument("areaCode");
        String phone = call.argument("phone");
        String password = call.argument("password");
        FlutterUserSDK.getInstance().setPasswordWithPhone(areaCode, phone, password, new PhonePwdListener() {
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
