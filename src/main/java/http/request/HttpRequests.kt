/*
 * Entry points for GET, POST and upload requests that deliver a typed data payload to a callback.
 * Each public method settles on a response Type (a given Class, a given Type, or the callback's
 * own generic argument) and ends in one of the three WithType methods. Those build a RequestConfig
 * from the parameter object and fail early with -470 if it throws BadRequestException. They then
 * build the request with a builder matched to the call, send it through the network manager
 * singleton, and pass the returned body text and trace id to a ResponseParser using the shared
 * Gson. Transport failures go straight to onFailed.
 */
package http.request

import com.obronix.common.baselibcomponent.utils.gson.NwGson
import app.network.body.readString
import app.network.callback.DataCallback
import app.network.callback.ProgressCallback
import app.network.request.DefaultRequestBuilder
import app.network.request.MapRequestBuilder
import app.network.request.RequestConfig
import app.network.request.UploadRequestBuilder
import app.network.response.ResponseParser
import com.google.gson.internal.GsonTypes
import com.wellara.core.network.IKNetworkManager
import com.wellara.core.network.api.NetworkCallbackV2
import com.wellara.core.network.api.ProgressListenerV3
import com.wellara.core.network.http.UploadRequest
import com.obronix.nvwahttp.base.error.BadRequestException
import http.response.RawResponse
import okhttp3.Headers
import okhttp3.Response
import java.lang.reflect.Type

/**
 * @description GET & POST 请求工具类
 */
object HttpRequests {
    /**
     * One Gson instance is reused by every parser created below.
     */
    private val gson = NwGson.get()

    /**
     * POST 请求：由调用者指定返回类型
     * @param rqParams 请求参数实体类对象，不可以为null。
     * @param clazz 响应中 data 里面的返回类。
     * @param callback 回调接口，不可以为null。
     */
    @JvmStatic
    fun <E> postRequest(rqParams: Any, clazz: Class<E>, callback: DataCallback<E>) {
        postRequestWithType(rqParams, clazz, callback)
    }

    /**
     * GET 请求：由调用者指定返回类型
     * @param rqParams 请求参数实体类对象，不可以为null。
     * @param clazz 响应中 data 里面的返回类。
     * @param callback 回调接口，不可以为null。
     */
    @JvmStatic
    fun <E> getRequest(rqParams: Any, clazz: Class<E>, callback: DataCallback<E>) {
        getRequestWithType(rqParams, clazz, callback)
    }

    /**
     * 文件上传请求：由调用者指定返回类型
     * @param rqParams 请求参数实体类对象，不可以为null。
     * @param clazz 响应中 data 里面的返回类。
     * @param callback 回调接口，不可以为null。
     */
    @JvmStatic
    fun <E> uploadRequest(rqParams: Any, clazz: Class<E>, callback: ProgressCallback<E>) {
        uploadRequestWithType(rqParams, clazz, callback)
    }


    /**
     * 由网络框架推断返回类型, 只适用于POST
     * @param rqParams 请求参数，规范要求与 postRequest 形参一致。
     * @param callback 回调接口，不可以为null。
     * 匿名类则自动推断 data 是哪个类名  postRequestInferred(rqParams, object : DataCallback<Xxxx>() {})
     * 无法解析泛型参数时回调 onFailed 并抛出 RuntimeException。
     */
    @JvmStatic
    fun <E> postRequestInferred(rqParams: Any, callback: DataCallback<E>) {
        // Reads the type argument that the callback's runtime class binds to DataCallback's
        // parameter, so the callback's class itself must fix that argument.
        val types = GsonTypes.getActualTypeArguments(
            callback.javaClass,
            callback.javaClass,
            DataCallback::class.java
        )
        if (types.isEmpty()) {
            val errMsg = "无法从" + callback.javaClass + "中解析泛型参数"
            // The callback hears of the failure before the exception reaches the caller, so both
            // paths see it.
            callback.onFailed(-1, errMsg, null)
            throw RuntimeException(errMsg)
        }
        // Only the first type argument is used as the data type.
        postRequestWithType(rqParams, types[0], callback)
    }

    /**
     * POST 请求：由调用者指定返回类型type
     * @param rqParams 请求参数，规范要求与 postRequest 形参一致。
     * @param type 用户设置的 data 类型
     * @param callback 回调接口，不可以为null。
     */
    @JvmStatic
    fun <E> postRequestWithType(rqParams: Any, type: Type, callback: DataCallback<E>) {
        var rqConfig: RequestConfig
        try {
            rqConfig = RequestConfig.create(rqParams)
       } catch (e: BadRequestException) {
            e.printStackTrace()
            // -470 marks a parameter object that RequestConfig rejects, and no network call is
            // made in that case.
            callback.onFailed(-470, e.message ?: "", null)
            return
        }
        val builder = MapRequestBuilder()
        val request = builder.buildRequest(rqParams, rqConfig)
        IKNetworkManager.getInstance().postAsyncHttp(request, object : NetworkCallbackV2<String> {
            override fun onFailure(code: Int, msg: String, throwable: Throwable?) {
                throwable?.printStackTrace()
                // The throwable is only logged, and the callback's third argument is always null
                // here.
                callback.onFailed(code, msg, null)
            }

            override fun onSuccess(traceId: String, headers: Headers, response: String) {
                val rawResponse = RawResponse(response, traceId, headers)
                // A new parser is made for each response, and they all share the single Gson.
                ResponseParser(
                    gson
                ).parse(rawResponse, type, request, callback)
            }
        })
    }

    /**
     * Same as postRequestWithType, with the same -470 check and response handling, except that the
     * request comes from DefaultRequestBuilder and goes out through getAsyncHttp.
     */
    @JvmStatic
    fun <E> getRequestWithType(rqParams: Any, type: Type, callback: DataCallback<E>) {
        var rqConfig: RequestConfig
        try {
            rqConfig = RequestConfig.create(rqParams)
       } catch (e: BadRequestException) {
            e.printStackTrace()
            callback.onFailed(-470, e.message ?: "", null)
            return
        }
        val builder = DefaultRequestBuilder()
        val request = builder.buildRequest(rqParams, rqConfig)
        IKNetworkManager.getInstance().getAsyncHttp(request, object : NetworkCallbackV2<String> {
            override fun onFailure(code: Int, msg: String, throwable: Throwable?) {
                throwable?.printStackTrace()
                callback.onFailed(code, msg, null)
            }

            override fun onSuccess(traceId: String, headers: Headers, response: String) {
                val rawResponse = RawResponse(response, traceId, headers)
                ResponseParser(
                    gson
                ).parse(rawResponse, type, request, callback)
            }
        })
    }


    /**
     * 文件上传 有进度条 请求：由调用者指定返回类型type
     * @param rqParams 请求参数，规范要求与 postRequest 形参一致。
     * @param type 用户设置的 data 类型
     * @param callback 回调接口，不可以为null。
     */
    @JvmStatic
    fun <E> uploadRequestWithType(rqParams: Any, type: Type, callback: ProgressCallback<E>) {
        var rqConfig: RequestConfig
        try {
            rqConfig = RequestConfig.create(rqParams)
       } catch (e: BadRequestException) {
            e.printStackTrace()
            callback.onFailed(-470, e.message ?: "", null)
            return
        }
        val builder = UploadRequestBuilder()
        // The cast requires UploadRequestBuilder to return an UploadRequest; any other type throws
        // ClassCastException here.
        val request = builder.buildRequest(rqParams, rqConfig) as UploadRequest
        // Uploads are sent with putAsyncHttp, not the POST call used above.
        IKNetworkManager.getInstance().putAsyncHttp(request, object : ProgressListenerV3 {
            override fun onStart() {
                callback.onStart()
            }

            // Example: 2,500 of 10,000 bytes gives 25. With a length of 0 or less it reports 0
            // until isDone, then 100. The listener's own progress argument is ignored.
            override fun onProgress(
                contentLength: Long,
                currentBytes: Long,
                isDone: Boolean,
                progress: Int
            ) {
                // Progressive hands over (total, current, done, body id); the callback takes (current, total,
                // done, 0-100 percentage).
                callback.onProgress(currentBytes, contentLength, isDone, if (contentLength > 0) (currentBytes * 100 / contentLength).toInt() else if (isDone) 100 else 0)
            }

            // Upload failures carry no throwable, so the third argument is null.
            override fun onFailure(errCode: Int, errMsg: String) {
                callback.onFailed(errCode, errMsg, null)
            }

            override fun onFinished(traceId: String, response: Response) {
                // The body is read and parsed only for a 2xx response; any other fails with its HTTP code.
                if (response.isSuccessful) {
                    val jsonStr = response.readString()
                    // A null or blank body is reported as -510 instead of being parsed.
                    if (jsonStr.isNullOrBlank()) {
                        callback.onFailed(-510, "网络框架解析异常，无法获取回包数据", null)
                        return
                    }
                    val rawResponse = RawResponse(jsonStr, traceId, response.headers())
                    ResponseParser(
                        gson
                    ).parse(rawResponse, type, request, callback)
                } else {
                    callback.onFailed(response.code(), response.message(), null)
                }
            }
        })
    }


}
