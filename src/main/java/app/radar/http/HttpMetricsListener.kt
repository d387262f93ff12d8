package app.radar.http

import com.wellara.luban.radar.core.http.HttpMetricsEntity
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import l.t.y
import o.e_2
import o.i_2
import o.p_2
import o.x
import o.z
import okhttp3.Handshake
import okhttp3.Protocol

class HttpMetricsListener(metricModel: HttpMetricsEntity) : p_2() {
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
    override fun a(call: e_2, domainName: String) {
        super.a(call, domainName)
        dnsStart = System.currentTimeMillis()

    }


    // 响应体读取结束
    override fun b(call: e_2, byteCount: Long) {
        super.b(call, byteCount)
        responseBodyEnd = System.currentTimeMillis()
        metrics.

                setHttp_read_body_cost(responseBodyEnd - responseHeadersStart)

    }


    // 请求开始
    override fun c(call: e_2) {
        super.c(call)
        requestStart = System.currentTimeMillis()

    }


    // 请求体写入开始
    override fun e(call: e_2) {
        super.e(call)
        requestBodyStart = System.currentTimeMillis()
    }


    // 请求头写入开始
    override fun f(call: e_2) {
        super.f(call)
        requestHeadersStart = System.currentTimeMillis()
    }


    // 响应头开始
    override fun g(call: e_2) {
        super.g(call)
        responseHeadersStart = System.currentTimeMillis()
        metrics.setHttp_first_rsp_cost(responseHeadersStart - requestBodyEnd)

    }

    // 响应体开始
    override fun h(call: e_2) {
        super.h(call)
        val responseBodyStart = System.currentTimeMillis()
    }


    // TLS 握手开始
    override fun i(call: e_2) {
        super.i(call)
        secureConnectStart = System.currentTimeMillis()
    }


    // DNS 解析结束
    override fun a(call: e_2, domainName: String, inetAddressList: List<InetAddress>?) {
        super.a(call, domainName, inetAddressList)
        dnsEnd = System.currentTimeMillis()
        metrics.setDns_cost(dnsEnd - dnsStart)
        val inetAddress: InetAddress? = inetAddressList?.let { y.f(it) }
        metrics.setAddress(inetAddress?.hostAddress ?: "")
    }


    // 收到响应
    override fun c(call: e_2, response: z) {
        super.c(call, response)
        val responseReceived = System.currentTimeMillis()


    }


    // 连接释放
    override fun b(call: e_2, connection: i_2) {
        super.b(call, connection)
        val connectionReleased = System.currentTimeMillis()


    }


    // 请求结束
    override fun b(call: e_2) {
        super.b(call)
        callEnd = System.currentTimeMillis()
        metrics.setHttp_request_cost(callEnd - requestStart)

    }


    // TCP 连接开始
    override fun a(call: e_2, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.a(call, inetSocketAddress, proxy)
        connectStart = System.currentTimeMillis()
    }


    // TLS 握手结束
    override fun a(call: e_2, handshake: Handshake?) {
        super.a(call, handshake)
        secureConnectEnd = System.currentTimeMillis()
        metrics.setSsl_handshake_cost(secureConnectEnd - secureConnectStart)
    }


    // 连接建立完成
    override fun a(
        call: e_2, inetSocketAddress: InetSocketAddress, proxy: Proxy?, protocol: Protocol?
    ) {
        super.a(call, inetSocketAddress, proxy, protocol)
        connectEnd = System.currentTimeMillis()
        metrics.setTcp_connect_cost(connectEnd - connectStart - metrics.ssl_handshake_cost)

    }


    // 连接失败
    override fun a(
        call: e_2, inetSocketAddress: InetSocketAddress,
        proxy: Proxy?, protocol: Protocol?, ioe: IOException?,
    ) {
        super.a(call, inetSocketAddress, proxy, protocol, ioe)
        val connectFailed = System.currentTimeMillis()
    }


    // 请求头写入结束
    override fun a(call: e_2, request: x) {
        super.a(call, request)
        requestHeadersEnd = System.currentTimeMillis()
        metrics.setHttp_wrote_head_cost(requestHeadersEnd - requestHeadersStart)
    }


    // 获取连接
    override fun a(call: e_2, connection: i_2) {
        super.a(call, connection)
        val connectionAcquired = System.currentTimeMillis()
    }


    // 请求体写入结束
    override fun a(call: e_2, byteCount: Long) {
        super.a(call, byteCount)
        requestBodyEnd = System.currentTimeMillis()
        metrics.setHttp_wrote_requst_cost(requestBodyEnd - requestBodyStart)
        metrics.setBody_size(byteCount)
    }


    // 请求失败
    override fun a(call: e_2, ioe: IOException) {
        super.a(call, ioe)
        failureTime = System.currentTimeMillis()
        metrics.setHttp_request_cost(failureTime - requestStart)
    }


}
