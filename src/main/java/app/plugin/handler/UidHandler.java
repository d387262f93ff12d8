package app.plugin.handler;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The logged-in user's uid as data; 0 when nobody is logged in.
 */
public class UidHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        result.success(FlutterResponse.success(FlutterUserSDK.getInstance().getUid()));
    }
}
