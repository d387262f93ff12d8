package app.plugin.handler;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Whether the logged-in user's bind list holds a phone, as data.
 */
public class IsPhoneBindHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        result.success(FlutterResponse.success(FlutterUserSDK.getInstance().isPhoneBind()));
    }
}
