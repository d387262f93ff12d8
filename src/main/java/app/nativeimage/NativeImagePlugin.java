/*
 * Registers a method channel named "flutter_native_image" when the plugin attaches to an engine,
 * and sets a NativeImageHandler built from the application context to receive its calls. Detaching
 * removes that handler and drops the channel reference, so setupChannel must run before
 * teardownChannel.
 */
package app.nativeimage;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class NativeImagePlugin implements FlutterPlugin {
    public MethodChannel channel;

    public final void setupChannel(BinaryMessenger messenger, Context context) {
        channel = new MethodChannel(messenger, "flutter_native_image");
        NativeImageHandler handler = new NativeImageHandler(context);

        channel.setMethodCallHandler(handler);
    }

    public final void teardownChannel() {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // The engine's Dart executor serves as the messenger, so calls arrive from the engine
        // behind this binding.
        final BinaryMessenger msg=binding.getFlutterEngine().getDartExecutor();
        final Context applicationContext = binding.getApplicationContext();

        setupChannel(msg, applicationContext);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        teardownChannel();
    }
}
