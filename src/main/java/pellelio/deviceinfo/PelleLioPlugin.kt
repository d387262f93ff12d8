/*
 * Acts as the single Flutter plugin entry point: it builds a DeviceInfoPlugin and a ForbirdPlugin
 * and forwards lifecycle events to them. Engine attach and detach reach both, while the four
 * activity callbacks reach only ForbirdPlugin. Both sub-plugins are created in onAttachedToEngine,
 * so every later callback depends on that having run first.
 */
package pellelio.deviceinfo

import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** PellelioPlugin */
class PelleLioPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * Reading any of these fields before onAttachedToEngine throws
   * UninitializedPropertyAccessException.
   */
  lateinit var channel : MethodChannel
  lateinit var devicePlugin: DeviceInfoPlugin
  lateinit var forbirdPlugin: ForbirdPlugin

  /**
   * Each sub-plugin opens its own channel on the same messenger before the "pellelio" channel is
   * set up.
   */
  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    devicePlugin = DeviceInfoPlugin()
    devicePlugin.onAttachedToEngine(flutterPluginBinding)

    forbirdPlugin = ForbirdPlugin()
    forbirdPlugin.onAttachedToEngine(flutterPluginBinding)

    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "pellelio")
    channel.setMethodCallHandler(this)
  }

  /**
   * Calls on the "pellelio" channel get no reply; device and forbird features use their own
   * channels.
   */
  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
  }

  /**
   * Detaching mirrors attaching: this plugin's own handler is cleared first, then each sub-plugin
   * receives the same binding.
   */
  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    devicePlugin.onDetachedFromEngine(binding)
    forbirdPlugin.onDetachedFromEngine(binding)
  }

  /**
   * DeviceInfoPlugin uses only the application context from the engine binding, so activity events
   * are passed on to ForbirdPlugin alone.
   */
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    forbirdPlugin.onAttachedToActivity(binding)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    forbirdPlugin.onDetachedFromActivityForConfigChanges()
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    forbirdPlugin.onReattachedToActivityForConfigChanges(binding)
  }

  override fun onDetachedFromActivity() {
    forbirdPlugin.onDetachedFromActivity()
  }
}
