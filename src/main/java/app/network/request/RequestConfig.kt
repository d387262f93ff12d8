/*
 * Resolves a request's target URL and body build type from the @Request annotation on the
 * parameter object's class.
 */
package app.network.request

import com.wellara.core.network.IKNetworkManager
import com.obronix.nvwahttp.base.error.BadRequestException
import com.obronix.nvwahttp.base.request.Request
import app.serviceinfo.ServiceInfoManager2

/**
 * 描述网络请求的相关配置
 */
class RequestConfig(@JvmField var url: String, @JvmField var contentType: IKNetworkManager.BUILD_TYPE) {

    /**
     * Checks run in this order: the annotation is present, urlKey is not blank, then a URL is
     * looked up in ServiceInfoManager2 by that key. Each failed check throws BadRequestException
     * instead of returning a config.
     */
    companion object Factory {
        /**
         *  将 @Request(...) 注解的参数映射出相应的网络请求配置
         */
        @Throws(BadRequestException::class)
        fun create(rqParams: Any): RequestConfig {
            val request = rqParams.javaClass.getAnnotation(Request::class.java)
            if (request == null) {
                throw BadRequestException("网络请求数据类" + rqParams.javaClass.canonicalName + "必须使用 @Request 注解")
            } else {
                val urlKey = request.urlKey
                if (urlKey.isBlank()) {
                    throw BadRequestException("网络请求数据类" + rqParams.javaClass.canonicalName + "的 @Request 注解携带的urlKey不能为空值")
                } else {
                    var url = ServiceInfoManager2.getInstance().getString(urlKey)
                    // isBlank also matches whitespace-only text, so a serviceInfo value of spaces
                    // falls back to backupUrl, just as an empty one does.
                    if (url.isBlank()) {
                        url = request.backupUrl
                    }
                    // Reached only when both the serviceInfo lookup and backupUrl are blank.
                    if (url.isBlank()) {
                        throw BadRequestException("serviceInfo 里获取不到 KEY=" + urlKey + " 对应的url，请联系服务端配置好serviceInfo")
                    } else {
                        return RequestConfig(url, request.contentType)
                    }
                }
            }
        }

    }

}
