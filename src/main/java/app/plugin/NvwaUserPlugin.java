/*
 * Registers a Flutter plugin that receives method calls on one named channel and passes each to a
 * MethodRouter, which picks a handler by method name. The engine attaches first, which creates the
 * channel and the router. Calls then arrive through onMethodCall until detaching removes the
 * handler from the channel.
 */
package app.plugin;

import app.plugin.router.MethodRouter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 注册Plugin
 */
public class NvwaUserPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel channel;

    public MethodRouter router;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.wellara.nvwa/nvwa_user");
        channel.setMethodCallHandler(this);
        router = new MethodRouter();
        router.attach(binding, channel);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (router != null) {
            router.route(call, result);
        }
    }
}
