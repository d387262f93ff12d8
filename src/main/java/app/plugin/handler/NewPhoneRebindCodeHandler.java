/*
 * Requests a rebind code for a new phone from the user SDK and answers Flutter from the SDK's
 * callback, not at once.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 重新绑定: requests the code on the new phone, area_code and new_phone, with the seq_id of the original-phone check and force (0 when absent).
 */
public class NewPhoneRebindCodeHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String area_code = call.argument("area_code");
        String phone = call.argument("new_phone");
        Integer force = call.argument("force");
        String seq_id = call.argument("seq_id");
        // A missing force is sent as 0; the other arguments go through as they are, null included.
        if (force == null) {
            force = 0;
        }
        FlutterUserSDK.getInstance().getNewPhoneReBindCode(area_code, phone, force, seq_id, new NewPhoneRebindCodeListener() {
            @Override
            public void onError(NvwaError error) {
                // Errors are returned through success as an error response, so Dart reads them as
                // data rather than as a platform exception.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
