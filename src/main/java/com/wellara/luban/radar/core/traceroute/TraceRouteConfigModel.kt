/*
 * Configures traceroute probes. Common settings go to BaseConfigModel, while hops, packet_cnt_per
 * and packet_size shape the tracert command, and toString prints every field except hosts.
 */
package com.wellara.luban.radar.core.traceroute

import androidx.annotation.Keep
import com.wellara.luban.radar.core.base.BaseConfigModel

@Keep
class TraceRouteConfigModel(
    open: Boolean,
    total: Long,
    interval: Long,
    val packet_cnt_per: Long,
    val packet_size: Long,
    val hops: Long,
    hosts: List<String>
) : BaseConfigModel(open, total, interval, hosts) {

    override fun toString(): String {
        return "TraceRouteConfigModel(open=$open, total=$total, interval=$interval, packet_cnt_per=$packet_cnt_per, packet_size=$packet_size, hops=$hops)"
    }
}
