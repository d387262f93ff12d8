/*
 * Flutter plugin that answers calls on the "nvwa_serviceinfo" method channel by forwarding them to
 * the ServiceInfoManager2 singleton. Attaching to the engine registers this object as the
 * channel's handler and stores the application context. onMethodCall then dispatches by method
 * name, and unknown names get notImplemented. init hands that context, a base URL and the shared
 * scheduler to the manager, and startRefresh later enables that same scheduler object.
 */
package flutter.serviceinfo

import android.content.Context

import androidx.annotation.NonNull

import app.serviceinfo.ServiceInfoManager2
import app.serviceinfo.scheduler.UpdateScheduler

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** ServiceInfoPlugin */
class ServiceInfoPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * One instance is handed to ServiceInfoManager2 in init, and startRefresh enables it, so both
     * must use this same object.
     */
    private val refreshConfig = UpdateScheduler.SwitchableScheduler()

    override fun onAttachedToEngine(
        @NonNull flutterPluginBinding: FlutterPluginBinding
    ) {
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "nvwa_serviceinfo"
        )
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> getPlatformVersion(result)
            "init" -> init(call, result);
            "getUrl" -> getUrl(call, result)
            "getBaseUrl" -> getBaseUrl(call, result)
            "startRefresh" -> startRefresh(call, result)
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(
        @NonNull binding: FlutterPluginBinding
    ) {
        // After this, calls on the channel no longer reach this instance.
        channel.setMethodCallHandler(null)
    }

    private fun getPlatformVersion(result: Result) {
        result.success("Android " + android.os.Build.VERSION.RELEASE)
    }

    private fun getUrl(call: MethodCall, result: Result) {
        // A missing "key" argument is looked up as an empty string instead of failing the call.
        val url: String = ServiceInfoManager2.getInstance().getString(call.argument("key") ?: "")
        result.success(url)
    }

    private fun init(call: MethodCall, result: Result) {
        // A missing baseUrl likewise becomes an empty string, and success is sent as soon as the
        // manager's init returns.
        ServiceInfoManager2.getInstance().init(context, call.argument("baseUrl") ?: "", this.refreshConfig)
        result.success("")
    }

    private fun startRefresh(call: MethodCall, result: Result) {
        refreshConfig.setEnabled(true)
        result.success("")
    }

    private fun getBaseUrl(call: MethodCall, result: Result) {
        // Replies with the manager's configKey property.
        result.success(ServiceInfoManager2.getInstance().configKey)
    }
}
