/*
 * Builds an UploadRequest that points the configured URL at the path of a FileParams' file, with
 * content type application/octet-stream.
 */
package app.network.request

import http.response.appendParams
import com.wellara.core.network.http.UploadRequest
import com.wellara.core.network.model.BaseRequest
import com.quavatro.ingkee.atom.AtomManager
import com.obronix.nvwahttp.base.error.BadResponseException

/**
 * 构建上传文件的网络请求
 */
class UploadRequestBuilder {

    fun buildRequest(params: Any, config: RequestConfig): BaseRequest {
        // Any params object that is not a FileParams or a subclass of it throws here instead of
        // producing a request.
        if (params !is FileParams) {
            throw BadResponseException("${params.javaClass} 不是${FileParams::class} 的子类}")
        }
        return UploadRequest().apply {
            // Only the atom parameters go on the URL; no field of FileParams except file is read.
            val targetUrl = config.url.appendParams(AtomManager.getInstance().getAtomModel().getParamsMap())
            reqUrl = targetUrl
            // Only the path is handed on. FileParams logs a missing file but does not reject it,
            // so the path may not exist.
            filePath = params.file.path
            contentType = "application/octet-stream"
        }
    }

}
