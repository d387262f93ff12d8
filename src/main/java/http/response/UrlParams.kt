/*
 * Extension helpers that add query parameters to a URL string, and turn an object into a map
 * through a JSON round trip with the shared Gson. appendParams sends a Map straight to
 * appendMapParams and converts any other object into a String-keyed map first.
 */
package http.response

import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl

import com.obronix.common.baselibcomponent.utils.gson.NwGson

//将参数合并到url后
fun String?.appendParams(urlParamsObj: Any?): String? {
    val url = this
    if (url.isNullOrBlank()) {
        // A null or blank URL yields an empty string, not null.
        return ""
    }
    if (urlParamsObj == null) {
        return url
    }
    if (urlParamsObj is Map<*, *>) {
        return url.appendMapParams(urlParamsObj)
    }
    // Through Gson, numbers in the map come back as Double, so a field holding 3 is appended as
    // "3.0".
    val urlParamsMap: HashMap<String, Any>? =
        NwGson.get().fromJson(
            NwGson.get().toJson(urlParamsObj),
            object : TypeToken<HashMap<String, Any>>() {}.type
        )
    return url.appendMapParams(urlParamsMap)
}


//将参数合并到url后
fun String?.appendMapParams(urlParams: Map<*, *>?): String? {
    val url = this
    if (url.isNullOrBlank()) {
        return ""
    }
    if (urlParams == null || urlParams.isEmpty()) {
        return url
    }
    val textUrlKeyParams: MutableMap<String?, String?> =
        LinkedHashMap()
    for ((key, value) in urlParams) {
        // Entries with a null key or value are dropped, and the rest are added in map order.
        if (key == null || value == null) continue
        textUrlKeyParams[key.toString()] = value.toString()
    }
    // HttpUrl.parse returns null for text it cannot parse, such as a URL without an http or https
    // scheme, and such URLs become an empty string.
    val completeUrl = HttpUrl.parse(url)?.newBuilder()
        ?.apply { textUrlKeyParams.forEach { (k, v) -> addQueryParameter(k, v) } }?.build()?.toString()
    return completeUrl ?: ""
}

fun Any.objectToHashMap(): HashMap<String, Any?> {
    if (this is Map<*, *>) {
        throw IllegalArgumentException("请勿将Map转成Map")
    }
    // A CharSequence is taken as JSON text already, and anything else is serialized first.
    val jsonStr = when (this) {
        is CharSequence -> this.toString()
        else -> NwGson.get().toJson(this)
    }
    return NwGson.get().fromJson<HashMap<String, Any?>>(jsonStr, object : TypeToken<HashMap<String, Any?>>() {}.type)
}
