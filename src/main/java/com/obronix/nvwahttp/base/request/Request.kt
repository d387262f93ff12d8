/*
 * Class annotation, read at runtime, giving a request's content type (JSON by default), URL key
 * and optional backup URL.
 */
package com.obronix.nvwahttp.base.request

import com.wellara.core.network.IKNetworkManager

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Request(
    val contentType: IKNetworkManager.BUILD_TYPE = IKNetworkManager.BUILD_TYPE.JSON,
    val urlKey: String,
    val backupUrl: String = "",
)
