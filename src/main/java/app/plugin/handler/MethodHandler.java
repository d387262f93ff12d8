package app.plugin.handler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers one Flutter method of the user channel; MethodRouter keys each handler by its method
 * name.
 */
public interface MethodHandler {
    void handle(MethodCall call, MethodChannel.Result result);
}
