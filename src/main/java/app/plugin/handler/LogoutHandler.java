package app.plugin.handler;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 登出: the local login is cleared at once; the server is told without waiting for it.
 */
public class LogoutHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        FlutterUserSDK.getInstance().logout();
        result.success(FlutterResponse.success());
    }
}
