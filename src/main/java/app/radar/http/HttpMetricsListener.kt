/*
 * Times one OkHttp call by recording wall-clock milliseconds at each EventListener callback and
 * writing durations into the HttpMetricsEntity passed in. OkHttp invokes the callbacks in call
 * order: callStart, DNS, connect with TLS inside it, request headers and body, response headers
 * and body, then callEnd. Each duration subtracts a start stamp saved by an earlier callback,
 * which is why the stamps are fields shared between callbacks. One listener instance keeps one set
 * of stamps, so its numbers only mean something for a single call.
 */
package app.radar.http

import com.wellara.luban.radar.core.http.HttpMetricsEntity
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

class HttpMetricsListener(metricModel: HttpMetricsEntity) : EventListener() {
    var requestStart: Long = 0
    var dnsStart: Long = 0
    var dnsEnd: Long = 0
    var connectStart: Long = 0
    var secureConnectStart: Long = 0
    var secureConnectEnd: Long = 0
    var connectEnd: Long = 0
    var requestHeadersStart: Long = 0
    var requestHeadersEnd: Long = 0
    var requestBodyStart: Long = 0
    var requestBodyEnd: Long = 0
    var responseHeadersStart: Long = 0
    var responseBodyEnd: Long = 0
    var callEnd: Long = 0
    var failureTime: Long = 0

    val metrics: HttpMetricsEntity

    init {
        this.metrics = metricModel
    }


    // DNS 解析开始
    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        dnsStart = System.currentTimeMillis()

    }


    // 响应体读取结束
    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        responseBodyEnd = System.currentTimeMillis()
        // Measured from responseHeadersStart, so the figure covers reading the headers as well as
        // the body; headers starting at 2000 and the body ending at 2150 give 150.
        metrics.http_read_body_cost = responseBodyEnd - responseHeadersStart

    }


    // 请求开始
    override fun callStart(call: Call) {
        super.callStart(call)
        requestStart = System.currentTimeMillis()

    }


    // 请求体写入开始
    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        requestBodyStart = System.currentTimeMillis()
    }


    // 请求头写入开始
    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        requestHeadersStart = System.currentTimeMillis()
    }


    // 响应头开始
    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        responseHeadersStart = System.currentTimeMillis()
        // Time from the last request byte written to the first response byte, i.e. server wait; it
        // relies on requestBodyEnd, which OkHttp only reports for a request with a body, and the
        // ping task always posts one.
        metrics.http_first_rsp_cost = responseHeadersStart - requestBodyEnd

    }

    // 响应体开始
    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        val responseBodyStart = System.currentTimeMillis()
    }


    // TLS 握手开始
    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        secureConnectStart = System.currentTimeMillis()
    }


    // DNS 解析结束
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>?) {
        super.dnsEnd(call, domainName, inetAddressList)
        dnsEnd = System.currentTimeMillis()
        metrics.dns_cost = dnsEnd - dnsStart
        // Only the first resolved address is kept; a null or empty list leaves address as an empty
        // string.
        val inetAddress: InetAddress? = inetAddressList?.firstOrNull()
        metrics.address = inetAddress?.hostAddress ?: ""
    }


    // 收到响应
    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        val responseReceived = System.currentTimeMillis()


    }


    // 连接释放
    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        val connectionReleased = System.currentTimeMillis()


    }


    // 请求结束
    override fun callEnd(call: Call) {
        super.callEnd(call)
        callEnd = System.currentTimeMillis()
        // Covers the whole call from callStart; callFailed writes the same field on failure
        // instead.
        metrics.http_request_cost = callEnd - requestStart

    }


    // TCP 连接开始
    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        connectStart = System.currentTimeMillis()
    }


    // TLS 握手结束
    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        secureConnectEnd = System.currentTimeMillis()
        // Saved before connectEnd runs, because connectEnd subtracts it.
        metrics.ssl_handshake_cost = secureConnectEnd - secureConnectStart
    }


    // 连接建立完成
    override fun connectEnd(
        call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?, protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        connectEnd = System.currentTimeMillis()
        // connectEnd fires after the TLS handshake, so the handshake is taken out to leave TCP
        // time: connectStart 1000, TLS 1040 to 1120 (80) and connectEnd 1125 give 1125 − 1000 − 80
        // = 45. Without TLS, the subtraction uses whatever ssl_handshake_cost the entity already
        // holds.
        metrics.tcp_connect_cost = connectEnd - connectStart - metrics.ssl_handshake_cost

    }


    // 连接失败
    override fun connectFailed(
        call: Call, inetSocketAddress: InetSocketAddress,
        proxy: Proxy?, protocol: Protocol?, ioe: IOException?,
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        val connectFailed = System.currentTimeMillis()
    }


    // 请求头写入结束
    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        requestHeadersEnd = System.currentTimeMillis()
        metrics.http_wrote_head_cost = requestHeadersEnd - requestHeadersStart
    }


    // 获取连接
    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        val connectionAcquired = System.currentTimeMillis()
    }


    // 请求体写入结束
    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        requestBodyEnd = System.currentTimeMillis()
        metrics.http_wrote_requst_cost = requestBodyEnd - requestBodyStart
        // Records the byte count OkHttp reports as written, not the configured size.
        metrics.body_size = byteCount
    }


    // 请求失败
    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        failureTime = System.currentTimeMillis()
        // On failure the total runs from callStart to the failure instead of to callEnd.
        metrics.http_request_cost = failureTime - requestStart
    }


}
