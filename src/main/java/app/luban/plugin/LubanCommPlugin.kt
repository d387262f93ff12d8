/*
 * Bridges Flutter to the LuBanComm connection SDK on Android. onAttachedToEngine starts the SDK
 * with a manifest-driven config, then registers the "luban_comm" method channel and three event
 * channels. onMethodCall routes each Dart call to a handler that either replies at once or hands a
 * ConnCallback to the SDK. That callback's response is posted to the main thread and turned by
 * buildResponse into a JSON string with errcode, message and responseMap. Most replies pass
 * through hasResult/addResult, a shared list of weak references to results already answered, so a
 * result is answered at most once on those paths. Incoming SDK messages and push events go to Dart
 * through whichever event sinks are listening, also on the main thread.
 */
package app.luban.plugin

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import android.app.Application
import android.content.pm.PackageManager
import app.sdk.link.client.conn.core.constants.ActionType
import lib.net.conn.core.internal.base.msg.MsgObserver
import net.garmeren.request.SendRequest
import base.link.comm.core.push.PushListener
import com.wellara.luban.comm.api.ConnCallback
import com.wellara.luban.comm.api.LuBanComm
import com.wellara.luban.comm.api.LuBanCommConfig
import com.quavatro.ingkee.logger.IKLog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * Acts as both the plugin lifecycle hook and the method handler. Its own state lives in instance
 * fields, while LuBanComm and InkePushManager are reached through getInstance() singletons.
 */
class LubanCommPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Weak so the plugin does not hold the application context alive; read through getContext,
     * which yields null once this is cleared on detach.
     */
    private var contextRef: WeakReference<Context?>? = null
    /**
     * Results already answered, held weakly. hasResult scans this list before a reply, so a later
     * reply for the same result is dropped. The copy-on-write list lets hasResult iterate while
     * other code adds entries.
     */
    private val resultListeners = CopyOnWriteArrayList<WeakReference<MethodChannel.Result>>()

    /**
     * 消息EventChannel
     */
    private var connectionChannel: EventChannel? = null

    /**
     * 触发MethodCall的通道
     */
    private lateinit var methodChannel: MethodChannel

    /**
     * Set while Dart listens on the connection message stream and null otherwise; the message
     * observer reads it on the main thread.
     */
    private var messageSink: EventChannel.EventSink? = null
    /**
     * Sink for push pass-through events; null while Dart has no listener.
     */
    private var passthroughSink: EventChannel.EventSink? = null
    /**
     * Sink for push notifications. A notification is forwarded live only when this sink is set and
     * InkePushManager's enabled flag is true.
     */
    private var notificationSink: EventChannel.EventSink? = null

    /**
     * 主线程的handler
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The SDK is initialised before any channel or listener is registered, so the first method
     * call and the listeners added below reach an already initialised singleton.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        contextRef = WeakReference(flutterPluginBinding.applicationContext)
        // The SDK starts with the app's settings (manifest meta-data).
        val application = flutterPluginBinding.applicationContext as Application
        LuBanComm.getInstance().init(application, SettingsCommConfig(application))
        // The channel name must match the name used by the Dart MethodChannel.
        methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "luban_comm")
        methodChannel.setMethodCallHandler(this)
        registerMessageChannel(flutterPluginBinding)
        registerPushListeners(flutterPluginBinding)
    }

    /**
     * Turns off notification forwarding in InkePushManager, so later pushes are not sent to Dart.
     * It then drops the method handler, all three sinks and the context reference.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val pushManager = InkePushManager.getInstance()
        pushManager.setNotificationEnabled(false)
        methodChannel.setMethodCallHandler(null)
        messageSink = null
        notificationSink = null
        passthroughSink = null
        contextRef = null
    }

    /**
     * Dispatches on the method name, passing the same result to the chosen handler; any name not
     * listed gets notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "config" -> this.config(call, result)
            "start" -> start2(call, result)
            "stop" -> stop2(call, result)
            "refreshConfigUrl" -> refreshConfigUrl2(call, result)
            "sendMessage" -> sendMessage(call, result)
            "isAvailable" -> checkAvailable(call, result)
            "clearCache" -> clearCache2(call, result)
            "subscribe" -> subscribe2(call, result)
            "unsubscribe" -> unsubscribe2(call, result)
            "syncHistory" -> syncHistory(call, result)
            "refreshAtomInfo" -> refreshAtomInfo2(call, result)
            "configNotificationChannels" -> configNotificationChannels(call, result)
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Replies an empty string and records the result; the call's arguments are not read.
     */
    private fun config(call: MethodCall, result: MethodChannel.Result) {
        if (!hasResult(result)) {
            addResult(result)
            result.success("")
        }
    }

    /**
     * Needs a "uid" string, parsed with toLong. For example, {"uid": "1001"} starts the SDK as
     * user 1001, and the reply comes later through StartCallback. Missing arguments or a missing
     * uid get an errcode -1 JSON reply instead.
     */
    private fun start2(call: MethodCall, result: MethodChannel.Result) {
        val arguments = call.arguments
        if (arguments != null) {
            val uidParameter = call.argument<String>("uid")
            if (uidParameter != null) {
                LuBanComm.getInstance().start(uidParameter.toLong(), StartCallback(result))
            } else {
                // Posted to the main handler like the SDK callbacks, so this error reply is also
                // delivered on the main thread.
                mainHandler.post {
                    if (!hasResult(result)) {
                        val json =
                            buildResponse(-1, "uid 不合法", null)
                        result.success(json.toString())
                        addResult(result)
                    }
                }
            }
        } else {
            mainHandler.post {
                if (!hasResult(result)) {
                    val json =
                        buildResponse(-1, "参数不能为空", null)
                    result.success(json.toString())
                    addResult(result)
                }
            }
        }
    }

    /**
     * unbindpush is optional: with null arguments or no such key, isUnbindPush is false, so {}
     * stops without unbinding push. The stop reply comes through StopCallback.
     */
    private fun stop2(call: MethodCall, result: MethodChannel.Result) {
        val isUnbindPush = if (call.arguments != null && call.argument<Any?>("unbindpush") != null) {
            call.argument<Boolean?>("unbindpush")!!
        } else {
            false
        }
        LuBanComm.getInstance().stop(isUnbindPush, StopCallback(result))
    }

    /**
     * Replies a bare Boolean rather than the JSON envelope. It is true when a non-empty configUrl
     * was passed to the SDK, and false for null arguments or a null or empty URL.
     */
    private fun refreshConfigUrl2(call: MethodCall, result: MethodChannel.Result) {
        val arguments = call.arguments
        if (arguments != null) {
            val configUrl = call.argument<String>("configUrl")
            // TextUtils.isEmpty treats both null and "" as empty.
            if (!TextUtils.isEmpty(configUrl)) {
                LuBanComm.getInstance().refreshConfigUrl(configUrl)
                if (!hasResult(result)) {
                    result.success(true)
                    addResult(result)
                }
            } else {
                if (!hasResult(result)) {
                    result.success(false)
                    addResult(result)
                }
            }
        } else {
            if (!hasResult(result)) {
                result.success(false)
                addResult(result)
            }
        }
    }

    /**
     * Wraps messageMap in a JSONObject and sends it as an ActionType.COMMON request with the fixed
     * priority, timeout and retry settings below; the reply arrives through SendMessageCallback.
     * Unlike the other handlers, null arguments are reported with result.error rather than an
     * errcode JSON.
     */
    private fun sendMessage(call: MethodCall, result: MethodChannel.Result) {
        if (call.arguments != null) {
            val messageMap = call.argument<Map<*, *>>("messageMap")
            val obj = JSONObject(messageMap)
            val msg = SendRequest.newBuilder(ActionType.COMMON, obj)
            msg.setPriority(3)
            msg.setTimeout(5)
            msg.setRetryCount(1)
            msg.setCallback(SendMessageCallback(result))
            val build = msg.build()
            LuBanComm.getInstance().send(build)
        } else {
            result.error("-1", "参数为空", null)
        }
    }

    /**
     * Answers the SDK's isAvailable flag as a Boolean, read at the moment of the call.
     */
    private fun checkAvailable(call: MethodCall, result: MethodChannel.Result) {
        if (!hasResult(result)) {
            val luBanComm = LuBanComm.getInstance()
            result.success(luBanComm.isAvailable)
            addResult(result)
        }
    }

    /**
     * Replies true straight after clearCache, without the hasResult check.
     */
    private fun clearCache2(call: MethodCall, result: MethodChannel.Result) {
        LuBanComm.getInstance().clearCache()
        result.success(true)
    }

    /**
     * Uses the same argument checks as unsubscribe2 and syncHistory. The catch logs any exception
     * and replies errcode -1 with the exception text, so a throw from subscribe still answers
     * Dart.
     */
    private fun subscribe2(call: MethodCall, result: MethodChannel.Result) {
        try {
            val arguments = call.arguments
            if (arguments != null) {
                val subscribeId = call.argument<String>("subscribeId")
                if (!TextUtils.isEmpty(subscribeId)) {
                    LuBanComm.getInstance().subscribe(subscribeId, SubscribeCallback(result))
                } else {
                    if (!hasResult(result)) {
                        addResult(result)
                        result.success(buildResponse(-1, "subscribeId 不合法", null).toString())
                    }
                }
            } else {
                if (!hasResult(result)) {
                    addResult(result)
                    result.success(buildResponse(-1, "参数不能为空", null).toString())
                }
            }
        } catch (e: Exception) {
            IKLog.e("LubanCommPlugin-subscribe", e.toString())
            if (!hasResult(result)) {
                addResult(result)
                result.success(buildResponse(-1, e.toString(), null).toString())
            }
        }
    }

    /**
     * Replies come through UnsubscribeCallback as the same JSON envelope; bad input gets errcode
     * -1.
     */
    private fun unsubscribe2(call: MethodCall, result: MethodChannel.Result) {
        val arguments = call.arguments
        if (arguments != null) {
            val subscribeId = call.argument<String>("subscribeId")
            if (!TextUtils.isEmpty(subscribeId)) {
                LuBanComm.getInstance().unsubscribe(subscribeId, UnsubscribeCallback(result))
            } else {
                if (!hasResult(result)) {
                    addResult(result)
                    result.success(buildResponse(-1, "subscribeId 不合法", null).toString())
                }
            }
        } else {
            if (!hasResult(result)) {
                addResult(result)
                result.success(buildResponse(-1, "参数不能为空", null).toString())
            }
        }
    }


    /**
     * Requests the message history for one subscribeId. The reply arrives through
     * SyncHistoryCallback in the same JSON shape, and bad input gets errcode -1.
     */
    private fun syncHistory(call: MethodCall, result: MethodChannel.Result) {
        val arguments = call.arguments
        if (arguments != null) {
            val subscribeId = call.argument<String>("subscribeId")
            if (!TextUtils.isEmpty(subscribeId)) {
                LuBanComm.getInstance().syncHistoryMsg(subscribeId, SyncHistoryCallback(result))
            } else {
                if (!hasResult(result)) {
                    addResult(result)
                    result.success(buildResponse(-1, "subscribeId 不合法", null).toString())
                }
            }
        } else {
            if (!hasResult(result)) {
                addResult(result)
                result.success(buildResponse(-1, "参数不能为空", null).toString())
            }
        }
    }

    /**
     * 如果传入的 importance 为 6（未指定），则改为 IMPORTANCE_DEFAULT
     */
    private fun configNotificationChannels(call: MethodCall, result: MethodChannel.Result) {
        // Each entry is a map describing one group and one channel. Non-map entries are skipped. A
        // missing string key becomes "", which createNotificationChannel then rejects with a log
        // line.
        val channels = call.argument<List<*>>("channels")
        if (channels != null) {
            for (item in channels) {
                if (item is Map<*, *>) {
                    var groupId = item["groupId"] as String? ?: ""
                    var groupName = item["groupName"] as String? ?: ""
                    var channelId = item["channelId"] as String? ?: ""
                    var channelName = item["channelName"] as String? ?: ""
                    // A missing importance falls back to IMPORTANCE_DEFAULT.
                    var importance = item["importance"] as Int? ?: NotificationManagerCompat.IMPORTANCE_DEFAULT
                    // A value of 6 from Dart is mapped to IMPORTANCE_DEFAULT before the channel is built.
                    if (importance == 6) {
                        importance = NotificationManagerCompat.IMPORTANCE_DEFAULT
                    }
                    // Without a live context the entry is skipped without a log.
                    val context = getContext()
                    if (context != null) {
                        createNotificationChannel(context, groupId, groupName, channelId, channelName, importance)
                    }
                }
            }
        }
        // The reply is "" once the loop ends, whether or not any channel was created.
        result.success("")
    }

    /**
     * Asks the SDK to refresh atom info and replies "" without waiting for it to finish.
     */
    private fun refreshAtomInfo2(call: MethodCall, result: MethodChannel.Result) {
        LuBanComm.getInstance().refreshAtomInfo()
        if (!hasResult(result)) {
            addResult(result)
            result.success("")
        }
    }

    /**
     * Does nothing below API 26, where NotificationChannel and channel groups do not exist. Each
     * empty field is logged and returns early, so one bad field skips the whole entry. For
     * example, channelName "" logs and creates neither the group nor the channel.
     */
    private fun createNotificationChannel(context: Context, groupId: String, groupName: String, channelId: String, channelName: String, importance: Int) {
        if (Build.VERSION.SDK_INT < 26) {
            return
        }

        if (groupId.isEmpty()) {
            IKLog.e("LubanCommPlugin", "参数内容错误, groupId参数内容为null")
            return
        }
        if (groupName.isEmpty()) {
            IKLog.e("LubanCommPlugin", "参数内容错误, groupName参数内容为null")
            return
        }
        if (channelId.isEmpty()) {
            IKLog.e("LubanCommPlugin", "参数内容错误, channelId参数内容为null")
            return
        }
        if (channelName.isEmpty()) {
            IKLog.e("LubanCommPlugin", "参数内容错误, channelName参数内容为null")
            return
        }
        // The group is created before the channel, so setting channel.group to groupId refers to a
        // group that already exists.
        val notificationManager = NotificationManagerCompat.from(context)
        val group = NotificationChannelGroup(groupId, groupName)
        notificationManager.createNotificationChannelGroup(group)
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.group = groupId
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Two event channels carry push data to Dart: pass-through messages, and notifications.
     * Notification delivery also depends on InkePushManager's enabled flag.
     */
    private fun registerPushListeners(binding: FlutterPlugin.FlutterPluginBinding) {
        val passthroughChannel = EventChannel(binding.binaryMessenger, "inke_push_channel_passthrough")
        passthroughChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(p0: Any?, events: EventChannel.EventSink) {
                passthroughSink = events
            }

            override fun onCancel(p0: Any?) {
                passthroughSink = null
            }
        })
        val notificationChannel = EventChannel(binding.binaryMessenger, "inke_push_channel_notification")
        notificationChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(p0: Any?, events: EventChannel.EventSink) {
                // Listening turns notifications on, then replays InkePushManager's cachedMessages
                // and clears them. Pushes that arrived before Dart listened are therefore
                // delivered on subscribe and not replayed again.
                val pushManager = InkePushManager.getInstance()
                pushManager.setNotificationEnabled(true)
                notificationSink = events
                val pushManager2 = InkePushManager.getInstance()
                val cachedMessages = pushManager2.cachedMessages
                cachedMessages.forEach {
                    events.success(it.toString())
                }
                cachedMessages.clear()
            }

            // Cancelling clears the sink and turns notifications off, undoing what onListen did.
            override fun onCancel(p0: Any?) {
                notificationSink = null
                val pushManager = InkePushManager.getInstance()
                pushManager.setNotificationEnabled(false)
            }
        })

        // Each forward is posted to mainHandler because Flutter event sinks must be used on the
        // platform thread.
        LuBanComm.getInstance().registerPushListener(object : PushListener {
            override fun onNotification(context: Context, code: Int, msg: JSONObject): Boolean {
                mainHandler.post {
                    val pushManager = InkePushManager.getInstance()
                    // The check runs inside the posted task, so a cancel between receipt and run
                    // drops the notification.
                    if (pushManager.isNotificationEnabled && notificationSink != null) {
                        notificationSink!!.success(msg.toString())
                    }
                }
                return false
            }

            override fun onPassThrough(context: Context, code: Int, msg: JSONObject) {
                mainHandler.post {
                    if (passthroughSink != null) {
                        passthroughSink!!.success(msg.toString())
                    }
                }
            }

            // Link events are ignored.
            override fun onLink(context: Context, code: Int, link: String) {}
        })
    }

    /**
     * Builds the reply envelope. For example, buildResponse(-1, msg, null) gives errcode -1 and
     * that message. A null value passed to JSONObject.put removes the key, so a null responseMap,
     * or a null errcode or message, leaves that key out.
     */
    private fun buildResponse(errcode: Int?, message: String?, responseMap: JSONObject?): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("errcode", errcode)
        jsonObject.put("message", message)
        jsonObject.put("responseMap", responseMap)
        return jsonObject
    }

    /**
     * Records that this result has been answered.
     */
    private fun addResult(result: MethodChannel.Result) {
        resultListeners.add(WeakReference(result))
    }

    /**
     * Walks every entry, comparing with == (equals); cleared weak references return null and never
     * match. The loop keeps going after a match, and the answer is the same either way.
     */
    private fun hasResult(result: MethodChannel.Result): Boolean {
        var has = false
        for (reference in resultListeners) {
            if (result == reference.get()) {
                has = true
            }
        }
        return has
    }

    /**
     * Null before attach, after detach, or once the referenced context has been collected.
     */
    private fun getContext(): Context? {
        return if (contextRef == null) null else contextRef!!.get()
    }

    /**
     * Also registers an SDK message observer that forwards each incoming message as a JSON string.
     * Messages that arrive while no listener is set are dropped.
     */
    private fun registerMessageChannel(binding: FlutterPlugin.FlutterPluginBinding) {
        connectionChannel = EventChannel(binding.binaryMessenger, "inke_connection_receive_message_channel")
        connectionChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(o: Any?, eventSink: EventChannel.EventSink) {
                messageSink = eventSink
            }

            override fun onCancel(o: Any?) {
                messageSink = null
            }
        })
        LuBanComm.getInstance().addMsgListener(object : MsgObserver {
            override fun onMessage(msg: JSONObject) {
                mainHandler.post {
                    messageSink?.success(msg.toString())
                }
            }
        })
    }


    /**
     * Maps the send response. Code 0 becomes errcode 0 with an empty message and the response
     * payload; any other code keeps the SDK's code, message and response. Both paths are posted to
     * the main thread.
     */
    private inner class SendMessageCallback(private val result: MethodChannel.Result) : ConnCallback {
        override fun onResponse(code: Int, message: String?, response: JSONObject?) {
            if (code == 0) {
                mainHandler.post(SendMessageSuccessTask(response))
            } else {
                mainHandler.post(SendMessageErrorTask(code, message, response))
            }
        }

        private inner class SendMessageSuccessTask(private val response1: JSONObject?) : Runnable {
            override fun run() {
                if (!hasResult(result)) {
                    val json = buildResponse(0, "", response1)
                    result.success(json.toString())
                    addResult(result)
                }
            }
        }

        /**
         * Records the result before replying. Both tasks run on the main thread, so this order has
         * the same effect as the success task's reply-then-record.
         */
        private inner class SendMessageErrorTask(private val code2: Int, private val message2: String?, private val response2: JSONObject?) : Runnable {
            override fun run() {
                if (!hasResult(result)) {
                    addResult(result)
                    val json = buildResponse(code2, message2, response2)
                    result.success(json.toString())
                }
            }
        }
    }

    /**
     * Relays the SDK's code, message and response for start unchanged, as a JSON string on the
     * main thread.
     */
    private inner class StartCallback(private val result: MethodChannel.Result) : ConnCallback {
        override fun onResponse(code: Int, message: String?, response: JSONObject?) {
            mainHandler.post(StartResponseTask(code, message, response))
        }

        private inner class StartResponseTask(private val code1: Int, private val message1: String?, private val response1: JSONObject?) : Runnable {
            override fun run() {
                if (!hasResult(result)) {
                    val json = buildResponse(code1, message1, response1)
                    result.success(json.toString())
                    addResult(result)
                }
            }
        }
    }

    /**
     * Relays the SDK's stop response unchanged, on the main thread, guarded by hasResult.
     */
    private inner class StopCallback(private val result: MethodChannel.Result) : ConnCallback {
        override fun onResponse(code: Int, message: String?, response: JSONObject?) {
            mainHandler.post(StopResponseTask(code, message, response))
        }

        private inner class StopResponseTask(private val code1: Int, private val message1: String?, private val response1: JSONObject?) : Runnable {
            override fun run() {
                if (!hasResult(result)) {
                    val json = buildResponse(code1, message1, response1)
                    result.success(json.toString())
                    addResult(result)
                }
            }
        }
    }

    /**
     * Relays the subscribe response unchanged, on the main thread, guarded by hasResult.
     */
    private inner class SubscribeCallback(private val result: MethodChannel.Result) : ConnCallback {
        override fun onResponse(code: Int, message: String?, response: JSONObject?) {
            mainHandler.post(SubscribeResponseTask(code, message, response))
        }

        private inner class SubscribeResponseTask(private val code: Int, private val message: String?, private val response: JSONObject?) : Runnable {
            override fun run() {
                if (!hasResult(result)) {
                    addResult(result)
                    val json = buildResponse(code, message, response)
                    result.success(json.toString())
                }
            }
        }
    }

    /**
     * Relays the unsubscribe response unchanged, on the main thread, guarded by hasResult.
     */
    private inner class UnsubscribeCallback(private val result: MethodChannel.Result) : ConnCallback {
        override fun onResponse(code: Int, message: String?, response: JSONObject?) {
            mainHandler.post(UnsubscribeResponseTask(code, message, response))
        }

        private inner class UnsubscribeResponseTask(private val code: Int, private val message: String?, private val response: JSONObject?) : Runnable {
            override fun run() {
                if (!hasResult(result)) {
                    addResult(result)
                    val json = buildResponse(code, message, response)
                    result.success(json.toString())
                }
            }
        }
    }

    /**
     * Relays the history sync response unchanged, on the main thread, guarded by hasResult.
     */
    private inner class SyncHistoryCallback(private val result: MethodChannel.Result) : ConnCallback {
        override fun onResponse(code: Int, message: String?, response: JSONObject?) {
            mainHandler.post(SyncHistoryResponseTask(code, message, response))
        }

        private inner class SyncHistoryResponseTask(private val code: Int, private val message: String?, private val response: JSONObject?) : Runnable {
            override fun run() {
                if (!hasResult(result)) {
                    addResult(result)
                    val json = buildResponse(code, message, response)
                    result.success(json.toString())
                }
            }
        }
    }
}

/**
 * LuBanComm's config from the app's settings: meta-data luban_comm_open_inke_push (default true).
 */
private class SettingsCommConfig(private val context: Context) : LuBanCommConfig {
    /**
     * Reads the application's manifest meta-data on each call. With no meta-data bundle, or no
     * such key, it returns true.
     */
    override fun isOpenInkePush(): Boolean {
        val meta = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        return meta?.getBoolean("luban_comm_open_inke_push", true) ?: true
    }
}
