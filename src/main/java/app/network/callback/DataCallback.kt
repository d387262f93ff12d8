/*
 * Receives one request's outcome: parsed data with the raw response, or an error code and message,
 * where the raw response may be null.
 */
package app.network.callback

import http.response.RawResponse

interface DataCallback<T> {
    fun onSuccess(data: T?, rawResponse: RawResponse)
    fun onFailed(code: Int, message: String, rawResponse: RawResponse?)
}
