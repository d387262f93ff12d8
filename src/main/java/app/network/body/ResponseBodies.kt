@file:JvmName("ResponseBodies")

package app.network.body

import okhttp3.Response
import java.io.IOException

/**
 * 读取响应体的全部内容，按 Content-Type 指定的字符集解码，默认 UTF-8
 */
fun Response?.readString(): String? {
    if (this == null) {
        return null
    }
    val source = this.body()?.source() ?: return null
    try {
        // An IO error while buffering yields null rather than a partial body.
        source.request(Long.MAX_VALUE) // Buffer the entire body.
    } catch (e: IOException) {
        e.printStackTrace()
        return null
    }
    val charsetDefault = Charsets.UTF_8
    val charset = this.body()?.contentType()?.charset(charsetDefault) ?: charsetDefault
    return source.buffer()?.readString(charset)
}
