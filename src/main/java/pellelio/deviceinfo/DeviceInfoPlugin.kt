/*
 * Answers Flutter method-channel queries about the device: whether a SIM card is present, total
 * and available RAM, and total and available external storage, all sizes in bytes.
 * onAttachedToEngine must run first, since it sets the shared context and channel that every query
 * and onDetachedFromEngine use. onMethodCall then routes each method name to one query and replies
 * with its value, or with notImplemented for any other name.
 */
package pellelio.deviceinfo

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class DeviceInfoPlugin : FlutterPlugin, MethodCallHandler {
  lateinit var channel: MethodChannel
  lateinit var context: Context

  /** 检测手机是否有Sim卡 **/
  fun hasSimCard(): Boolean {
    // Only UNKNOWN and ABSENT count as no SIM; any other state, such as a locked or not-ready
    // card, still yields true.
    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    var result = true
    val simState = tm.simState
    when (simState) {
      TelephonyManager.SIM_STATE_UNKNOWN,
      TelephonyManager.SIM_STATE_ABSENT -> result = false
    }
    return result
  }
  /** 检测手机内存大小（byte）**/
  fun getMemTotal():Long{
    val activityManager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val outInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(outInfo)
    return outInfo.totalMem
  }
  /** 检测手机可用内存大小（byte）**/
  fun getMemUnused():Long{
    val activityManager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val outInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(outInfo)
    return outInfo.availMem
  }
  /** 检测SDcard总内存大小（byte）**/
  fun getStorageTotal():Long{
    val path = Environment.getExternalStorageDirectory()
    val stat = StatFs(path.path)
    // The size is block size times block count, e.g. 4096-byte blocks times 1,000,000 blocks gives
    // 4,096,000,000 bytes, which is why Long getters are used instead of Int.
    val blockSize = stat.blockSizeLong
    val totalBlocks = stat.blockCountLong
    return blockSize * totalBlocks
  }
  /** 检测SDcard可用内存大小（byte）**/
  fun getStorageUnused():Long{
    val path = Environment.getExternalStorageDirectory()
    val stat = StatFs(path.path)
    val blockSize = stat.blockSizeLong
    // availableBlocks counts only free blocks open to apps, so this can be lower than the file
    // system's total free space.
    val availableBlocks = stat.availableBlocksLong
    return blockSize * availableBlocks
  }

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "pellelio/device_info")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    // Names are matched exactly, and the channel name "hasSIMCard" differs in case from the Kotlin
    // method hasSimCard.
    if (call.method== "hasSIMCard") {
      result.success(hasSimCard())
    } else if (call.method== "getMemTotal") {
      result.success(getMemTotal())
    } else if (call.method== "getMemUnused") {
      result.success(getMemUnused())
    } else if (call.method== "getStorageTotal") {
      result.success(getStorageTotal())
    } else if (call.method== "getStorageUnused") {
      result.success(getStorageUnused())
    }else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is cleared; the context and channel fields stay set.
    channel.setMethodCallHandler(null)
  }


}
