/*
 * Answers with the user SDK's login state, wrapped in a success response.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Whether a user is logged in, as data.
 */
public class IsLoggedInHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        result.success(FlutterResponse.success(FlutterUserSDK.getInstance().isLogin()));
    }
}
