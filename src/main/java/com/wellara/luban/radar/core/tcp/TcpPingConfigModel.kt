/*
 * Configures TCP ping probes. open, total, interval and hosts go to BaseConfigModel, while
 * packet_size and session stay here for TcpPingDetectTask, and toString prints all six.
 */
package com.wellara.luban.radar.core.tcp

import androidx.annotation.Keep
import com.wellara.luban.radar.core.base.BaseConfigModel

@Keep
class TcpPingConfigModel(
    open: Boolean,
    total: Long,
    interval: Long,
    val packet_size: Long,
    val session: Long,
    hosts: List<String>
) : BaseConfigModel(open, total, interval, hosts) {

    override fun toString(): String {
        return "TcpPingConfigModel(open=$open, total=$total, interval=$interval, hosts=$hosts, packet_size=$packet_size, session=$session)"
    }
}
