package app.download.response

import com.obronix.nvwahttp.base.RspBase
import http.response.RawResponse

open class DownloadResponse<T> : RspBase<T>() {
    /**
     * 存储基础信息
     */
    @JvmField
    var info: RawResponse? = null

    fun setInfo(info: RawResponse?) {
        this.info = info
    }

    fun getInfo(): RawResponse? {
        return info
    }

    /**
     * Returns the raw body; null when info or its body is null.
     */
    fun getInfoBody(): String? {
        return info?.body
    }
}
