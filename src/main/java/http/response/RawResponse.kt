package http.response

import o.r_2

class RawResponse(originStr: String, traceId: String, headers: r_2) {
    val body: String

    val traceId: String


    init {
        // body keeps the unparsed response text exactly as received.
        this.body = originStr
        this.traceId = traceId
    }
}
