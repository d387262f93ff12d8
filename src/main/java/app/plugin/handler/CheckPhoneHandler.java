/*
 * Answers a phone-check call by reading area code, phone number and target type from the call's
 * arguments and passing them to the user SDK. The listener's Boolean answer goes under the key
 * targetSupport in a success response. An SDK error becomes an error response carrying its code
 * and message.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneCheckListener;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class CheckPhoneHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String areaCode = call.argument("areaCode");
        String phone = call.argument("phone");
        String targetType = call.argument("targetType");
        FlutterUserSDK.getInstance().checkPhoneInfo(areaCode, phone, targetType, new PhoneCheckListener() {
            @Override
            public void onNewData(Boolean aBoolean) {
                Map<String, Object> data = new HashMap<>();
                data.put("targetSupport", aBoolean);
                result.success(FlutterResponse.success(data));
            }

            @Override
            public void onError(NvwaError nvwaError) {
                // Errors are also sent through result.success, so the Dart side tells them apart
                // by the response body, not by a platform exception.
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }
}
