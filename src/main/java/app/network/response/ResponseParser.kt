/*
 * Decodes a raw response body in two passes: first into the RspBase<JsonElement> envelope, then
 * either the envelope's data or the whole body into the caller's type. The result goes to a
 * DataCallback, and a failed envelope is logged with its trace id and URL.
 */
package app.network.response

import http.response.RawResponse
import app.network.callback.DataCallback
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.wellara.core.network.model.BaseRequest
import com.quavatro.ingkee.logger.IKLog
import com.obronix.nvwahttp.base.RspBase
import com.obronix.nvwahttp.base.error.BadResponseException
import java.lang.reflect.Type

class ResponseParser constructor(private val gson: Gson) {

    /**
     * When isSuccess is true and data is not null, only data becomes T. When data is null, the
     * whole body is parsed as T instead. A failed envelope passes its own code and errorMessage to
     * onFailed.
     */
    fun <T> parse(rspMeta: RawResponse, dataType: Type, request: BaseRequest, callback: DataCallback<T>) {
        val rspToken = ResponseTypeToken().type
        // This is set just before onSuccess, so the catch block can tell a throw from the callback
        // apart from a parse failure.
        var parsed = false
        try {
            val rspData = gson.fromJson(rspMeta.body, rspToken) as RspBase<JsonElement>
            if (rspData.isSuccess) {
                val content = rspData.data
                // A Gson error here throws before parsed is set, so a body that does not match
                // dataType is also reported as -510.
                val info = if (content != null) gson.fromJson<T>(content, dataType) else gson.fromJson<T>(rspMeta.body, dataType)
                parsed = true
                callback.onSuccess(info, rspMeta)
            } else {
                val error = "网络请求失败，msg = ${rspData.errorMessage}, code = ${rspData.code}, trace_id = ${rspMeta.traceId}, url = ${request.reqUrl}"
                IKLog.e("NvwaHttp", error)
                callback.onFailed(rspData.code, rspData.errorMessage, rspMeta)
            }
        } catch (e: Throwable) {
            // A throwable from onSuccess is only logged; any other throwable in the try block,
            // including one from onFailed, is reported as -510.
            if (parsed) {
                IKLog.e(e, "onSuccess 回调异常")
                return
            }
            callback.onFailed(-510, "服务返回非json数据，解析失败", rspMeta)
            IKLog.e(BadResponseException("服务返回非json数据，解析失败, 数据为: ${rspMeta.body}", e), "服务返回非json数据，解析失败")
        }
    }
}
