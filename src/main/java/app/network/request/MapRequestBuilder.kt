/*
 * Builds a BaseRequest that carries the caller's parameters as a map in reqBody, while the URL
 * gets only the atom parameters.
 */
package app.network.request

import http.response.appendParams
import http.response.objectToHashMap
import com.wellara.core.network.model.BaseRequest
import com.quavatro.ingkee.atom.AtomManager

class MapRequestBuilder {

    fun buildRequest(params: Any, config: RequestConfig): BaseRequest {
        // For JsonParams the JSON string is converted, not the wrapper object; any other params
        // object is converted directly by objectToHashMap.
        val targetParams = (if (params is JsonParams)
            params.data.objectToHashMap()
        else
            params.objectToHashMap())
        return BaseRequest().apply {
            reqUrl = config.url.appendParams(AtomManager.getInstance().getAtomModel().getParamsMap())
            buildType = config.contentType
            reqBody = targetParams
        }
    }

}
