/*
 * Builds a BaseRequest that carries every parameter on the URL and sets no reqBody; the build type
 * comes from the RequestConfig.
 */
package app.network.request

import http.response.appendMapParams
import http.response.appendParams
import com.wellara.core.network.model.BaseRequest
import com.quavatro.ingkee.atom.AtomManager
import json.GsonProvider

/**
 * 构建默认的网络请求
 */
class DefaultRequestBuilder {

    fun buildRequest(params: Any, config: RequestConfig): BaseRequest {
        val url = config.url
        // Atom parameters are appended first and the caller's parameters after them, both through
        // the appendParams helpers.
        val targetUrl = url.appendParams(AtomManager.getInstance().getAtomModel().getParamsMap())
        val finalUrl = if (params is JsonParams)
            // A JsonParams string is parsed by Gson into a HashMap and appended as map entries;
            // any other object is passed to appendParams as it is.
            targetUrl.appendMapParams(GsonProvider.getGson().fromJson(params.data, HashMap::class.java))
        else
            targetUrl.appendParams(params)
        return BaseRequest().apply {
            reqUrl = finalUrl
            buildType = config.contentType
        }
    }

}
