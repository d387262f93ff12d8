/*
 * Asks the user SDK to send a rebind code to the currently bound phone, taken from the call's
 * area_code and original_phone arguments. It answers the Flutter call once the SDK's listener
 * reports success or an error.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 重新绑定: requests the code on the original (bound) phone, area_code and original_phone.
 */
public class OldPhoneRebindCodeHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String area_code = call.argument("area_code");
        String phone = call.argument("original_phone");
        FlutterUserSDK.getInstance().getOldPhoneReBindCode(area_code, phone, new OldPhoneRebindCodeListener() {
            @Override
            public void onError(NvwaError error) {
                // The SDK error's code and message travel inside a success reply, so the channel
                // itself reports no error here.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
