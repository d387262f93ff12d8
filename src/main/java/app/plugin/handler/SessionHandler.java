package app.plugin.handler;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The logged-in user's session id as data; empty when nobody is logged in.
 */
public class SessionHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        result.success(FlutterResponse.success(FlutterUserSDK.getInstance().getSession()));
    }
}
