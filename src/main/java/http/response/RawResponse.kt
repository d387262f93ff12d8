/*
 * Holds a response's body text and trace id as plain Java fields for the parser.
 */
package http.response

import okhttp3.Headers

class RawResponse(originStr: String, traceId: String, headers: Headers) {
    @JvmField
    val body: String

    @JvmField
    val traceId: String


    init {
        this.body = originStr
        this.traceId = traceId
    }
}
