/*
 * Adds a body_size setting to the shared probe config and passes open, total, interval and hosts
 * to BaseConfigModel; toString lists all five values.
 */
package com.wellara.luban.radar.core.http

import androidx.annotation.Keep
import com.wellara.luban.radar.core.base.BaseConfigModel

@Keep
class HttpPingConfigModel(
    open: Boolean,
    total: Long,
    interval: Long,
    val body_size: Long,
    hosts: List<String>
) : BaseConfigModel(open, total = total, hosts = hosts, interval = interval) {

    override fun toString(): String {
        return "HttpPingConfigModel(open=$open, total=$total, interval=$interval, " +
                " hosts=$hosts," +
                " body_size=$body_size)"
    }
}
