/*
 * Holds the settings for an ICMP ping probe. The shared open, total, interval and hosts values go
 * to BaseConfigModel, and this class adds how many packets each ping sends and how large they are.
 */
package com.wellara.luban.radar.core.icmp

import androidx.annotation.Keep
import com.wellara.luban.radar.core.base.BaseConfigModel

@Keep
class IcmpPingConfigModel(
    open: Boolean,
    total: Long,
    interval: Long,
    /**
     * ping的包数量
     */
    val packet_cnt_per: Long,
    /**
     * ping的包大小
     */
    val packet_size: Long,
    hosts: List<String>
) : BaseConfigModel(
    open,
    total,
    interval,
    hosts
) {
    /**
     * Lists the four inherited values first, then the two ping-specific ones.
     */
    override fun toString(): String {
        return "IcmpPingConfigModel(" +
                "open=${open}, " +
                "total=${total}, " +
                "interval=${interval}, " +
                "hosts=$hosts, " +
                "packet_cnt_per=$packet_cnt_per, " +
                "packet_size=${packet_size}" +
                ")"
    }
}
