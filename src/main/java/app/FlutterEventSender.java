package app;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * One MethodChannel shared by the IM handlers: calls from Dart go to the handler registered under
 * the method name (notImplemented when there is none), and invokeMethod sends to Dart on the main
 * thread, as Flutter requires.
 */
public class FlutterEventSender implements MethodChannel.MethodCallHandler {

    public interface CallHandler {
        void onMethodCall(MethodCall call, MethodChannel.Result result);
    }

    private final MethodChannel channel;
    private final Map<String, CallHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FlutterEventSender(MethodChannel channel) {
        this.channel = channel;
    }

    public void registerHandler(String method, CallHandler handler) {
        handlers.put(method, handler);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        CallHandler handler = handlers.get(call.method);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(call, result);
    }

    public void invokeMethod(String method, Object arguments) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            channel.invokeMethod(method, arguments);
        } else {
            mainHandler.post(() -> channel.invokeMethod(method, arguments));
        }
    }
}
