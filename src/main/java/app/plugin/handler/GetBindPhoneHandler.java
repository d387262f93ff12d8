/*
 * Replies at once, with no listener, to a request for the bound phone number. The SDK's current
 * phone goes under the key bind_phone in a success response, even when it is null.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class GetBindPhoneHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String phone = FlutterUserSDK.getInstance().getPhone();
        Map<String, Object> res = new HashMap<>();
        res.put("bind_phone", phone);
        result.success(FlutterResponse.success(res));
    }
}
