/*
 * Holds a JSON string and rejects, at construction, any text that does not parse as a JSON object.
 */
package app.network.request

import org.json.JSONObject

/**
 * 封装 JsonObject 字符串形式的请求参数
 */
open class JsonParams(val data: String) {

    init {
        try {
            // The parsed object is discarded, so this only validates: arrays and malformed text
            // are rethrown as IllegalArgumentException.
            JSONObject(data)
        } catch (e: Exception) {
            throw IllegalArgumentException("仅支持JsonObject形式的数据", e)
        }

    }
}
