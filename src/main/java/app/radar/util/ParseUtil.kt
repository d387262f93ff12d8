/*
 * Small parsing and JSON helpers; the shared Gson leaves HTML characters unescaped.
 */
package app.radar.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

fun String.safelyToInt(default: Int = 0): Int {
    return try {
        Integer.parseInt(this)
    } catch (e: NumberFormatException) {
        e.printStackTrace()
        default
    }
}

fun String.safelyToFloat(default: Float = 0f): Float {
    return try {
        java.lang.Float.parseFloat(this)
    } catch (e: NumberFormatException) {
        default
    }
}


/**
 * Joins mode, period and attempt with dashes: ("p1", 2, "httpping") gives "httpping-p1-2".
 */
fun buildTaskId(period: String, attempt: Int, mode: String): String {
    return "$mode-$period-$attempt"
}

/**
 * Repeats each item in place, so [a, b] with times 2 gives [a, a, b, b]; zero or negative times
 * gives an empty list.
 */
fun <T> List<T>.repeatElements(times: Long): List<T> {
    val list = mutableListOf<T>()

    this.forEach { item ->
        for (i in 0 until times) {
            list.add(item)
        }
    }

    return list
}

fun toJson(obj: Any?): String {
    // Strings come back as-is instead of as quoted JSON, and null becomes an empty string.
    if (obj is CharSequence) {
        return obj.toString()
    }
    if (obj == null) {
        return ""
    }
    return gson.toJson(obj) ?: ""
}

@JvmName("toJsonOf")
fun Any?.toJson(): String = toJson(this)
