/*
 * Lets Dart turn screen-capture blocking on or off for the Activity this plugin is attached to.
 * onAttachedToEngine opens the method channel and registers the plugin as its handler. The
 * ActivityAware callbacks keep activity set only while an Activity is attached, and onMethodCall
 * sets or clears FLAG_SECURE on that Activity's window.
 */
package pellelio.deviceinfo

import android.app.Activity
import android.view.WindowManager
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** Forbids or allows screen capture of the host Activity (FLAG_SECURE). */
class ForbirdPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * Set in onAttachedToEngine, which must run before onDetachedFromEngine reads it.
   */
  lateinit var channel: MethodChannel
  var activity: Activity? = null

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "pellelio/forbird")
    channel.setMethodCallHandler(this)
  }

  /** "forbid" {forbid: Boolean} answers false while no Activity is attached. */
  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    if (call.method == "forbid") {
      val window = activity?.window
      if (window == null) {
        result.success(false)
      } else {
        // A missing or null argument counts as false, so the flag is cleared.
        if (call.argument<Boolean>("forbid") == true) {
          window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
          window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        result.success(true)
      }
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  /**
   * Nulled during a config change until onReattachedToActivityForConfigChanges sets the new
   * Activity, so a call in between answers false.
   */
  override fun onDetachedFromActivityForConfigChanges() {
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    activity = null
  }
}
