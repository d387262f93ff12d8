/*
 * Gson-mapped response envelope: "dm_error" is the result code, where only zero counts as success,
 * plus an optional message and typed data.
 */
package com.obronix.nvwahttp.base

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
open class RspBase<T> {
    @SerializedName("dm_error")
    var code = 0

    @SerializedName("error_msg")
    var errorMsg: String? = null
    var data: T? = null

    val isSuccess: Boolean
        get() = code == 0

    /**
     * A missing message reads as an empty string, never null.
     */
    val errorMessage: String
        get() {
            return errorMsg ?: ""
        }
}
