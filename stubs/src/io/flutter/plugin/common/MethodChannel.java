// Stand-in for the Flutter engine's MethodChannel. A reply travels as ["success", value],
// ["error", code, message, details] or null (not implemented), as the real envelope does.
package io.flutter.plugin.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Unlike Flutter's, invokeMethod has no overload taking a Result, so no answer from Dart reaches
 * the caller.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        StandardMessageCodec.check(arguments);
        messenger.send(name, new MethodCall(method, arguments));
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            try {
                handler.onMethodCall((MethodCall) message, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(Arrays.asList("success", StandardMessageCodec.check(result)));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(Arrays.asList("error", errorCode, errorMessage, StandardMessageCodec.check(errorDetails)));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                reply.reply(Arrays.asList("error", "error", e.getMessage(), trace.toString()));
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
