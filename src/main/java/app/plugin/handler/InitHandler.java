package app.plugin.handler;

import android.content.Context;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.sdk.core.user.listener.LifecycleListener;
import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 初始化: inits the user SDK with the app context, which every other method needs first, and
 * sends the user-status events to Dart on the channel, named after the LifecycleListener methods.
 */
public class InitHandler implements MethodHandler {

    public final Context context;
    public final MethodChannel channel;

    /**
     * One instance, so a repeated init registers nothing twice.
     */
    public final LifecycleListener statusListener = new LifecycleListener() {
        @Override
        public void onStart() {
            channel.invokeMethod("onStart", null);
        }

        @Override
        public void onStop() {
            channel.invokeMethod("onStop", null);
        }

        @Override
        public void onPause() {
            channel.invokeMethod("onPause", null);
        }

        @Override
        public void onResume() {
            channel.invokeMethod("onResume", null);
        }

        @Override
        public void onDestroy() {
            channel.invokeMethod("onDestroy", null);
        }
    };

    public InitHandler(Context context, MethodChannel channel) {
        this.context = context;
        this.channel = channel;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // A repeated init is ignored by the SDK, which keeps the first.
        FlutterUserSDK.getInstance().init(context);
        FlutterUserSDK.getInstance().registerUserStatusListener(statusListener);
        result.success(FlutterResponse.success());
    }
}
