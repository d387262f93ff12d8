package com.wellara.luban.radar.core.http

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from renaming these snake_case fields; durations use the class's
 * units.
 */
@Keep
class HttpMetricsEntity {

    // dns解析耗时
    var dns_cost: Long = 0

    // tcp 连接耗时
    var tcp_connect_cost: Long = 0

    // ssl 握手耗时
    var ssl_handshake_cost: Long = 0

    // request headers 写完耗时
    var http_wrote_head_cost: Long = 0

    // request body 写完耗时
    var http_wrote_requst_cost: Long = 0

    // 请求发送耗时
    var http_request_cost: Long = 0

    // 返回第一个包
    var http_first_rsp_cost: Long = 0

    // 收完完整包
    var http_read_body_cost: Long = 0

    // 包大小
    var body_size: Long = 0

    // 拨测uri ？
    var address: String = ""
}
