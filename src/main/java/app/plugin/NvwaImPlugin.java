/*
 * Registers the IM plugin on one method channel. The session, message, group and user-info
 * handlers all share a single FlutterEventSender built on that channel. Every call from Dart is
 * forwarded to the sender, which dispatches it to the handlers registered there.
 */
package app.plugin;

import app.FlutterEventSender;
import app.im.channel.GroupChannelHandler;
import app.im.channel.ImChannelHandler;
import app.im.channel.ImSessionChannelHandler;
import app.im.channel.UserInfoChannelHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 注册IM Plugin: one channel for the session, message, group and user-info handlers.
 */
public class NvwaImPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel channel;

    public FlutterEventSender sender;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The channel name must match the one the Dart side uses.
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.wellara.nvwa/nvwa_im");
        channel.setMethodCallHandler(this);
        // The sender must exist before the handlers are built, since each one registers itself on
        // it.
        sender = new FlutterEventSender(channel);
        // Only the session handler takes the application context.
        new ImSessionChannelHandler(sender).registerHandlers(binding.getApplicationContext());
        new ImChannelHandler(sender).registerHandlers();
        new GroupChannelHandler(sender).registerHandlers();
        new UserInfoChannelHandler(sender).registerHandlers();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Clears the handler so calls no longer reach this plugin after the engine detaches.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        sender.onMethodCall(call, result);
    }
}
