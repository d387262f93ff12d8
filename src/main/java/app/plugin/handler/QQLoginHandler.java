package app.plugin.handler;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * qq登录
 */
public class QQLoginHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // The app has no QQ SDK and the plugin no Activity: the SDK's QQ login never calls back, so
        // the answer is sent here.
        FlutterUserSDK.getInstance().loginByQQClient(null, null);
        result.success(FlutterResponse.error(-1, "QQ登录不可用"));
    }
}
