/*
 * Holds the figures taken from ping's text output. parse runs one regex per figure over the whole
 * text and keeps the first match of each. A figure stays zero when its pattern finds nothing, and
 * origin_data keeps the raw text.
 */
package com.wellara.luban.radar.core.icmp

import android.util.Log
import androidx.annotation.Keep
import app.radar.util.safelyToFloat
import app.radar.util.safelyToInt

/**
 * Ping 结果实体，
 */
@Keep
class IcmpPingResultEntity {

    var transmitted = 0

    var received = 0

    /**
     * Stored as a fraction rather than a percent, so 25% loss becomes 0.25. It starts at 1, but
     * parse writes 0 when the text has no loss figure.
     */
    var lossrate: Float = 1F

    var ttl_current: Int = 0

    var packet_size:Long = 0L

    var rttmin = 0

    var rttmax = 0

    var rttavg = 0

    var stddev = 0

    //未解析过的原数据
    var origin_data = ""
    companion object {
        const val MATCH_TRANSMITTED = "[0-9]+(?= *packets transmitted)"
        /**
         * The word packets is optional, so both "3 received" and "3 packets received" match.
         */
        const val MATCH_RECEIVED = "[0-9]+(?= *(packets )?received)"
        const val MATCH_LOSS = "[0-9.]+(?=% *packet loss)"
        const val MATCH_TTL = "(?<=ttl=)[0-9]+(?=\\b)"
        const val MATCH_STATIC = "(?<=min/avg/max/((stddev)|(mdev)) = )[0-9./]+"

        /**
         * 解析ping结果字符串
         * @param pingResultStr 从linux执行ping命令得到的字符串
         * @return IcmpPingResultEntity
         */
        fun parse(pingResultStr: String): IcmpPingResultEntity {
            return IcmpPingResultEntity().apply {
                transmitted = MATCH_TRANSMITTED.toRegex().find(pingResultStr)?.value?.safelyToInt() ?: 0
                received = MATCH_RECEIVED.toRegex().find(pingResultStr)?.value?.safelyToInt() ?: 0
                lossrate = (MATCH_LOSS.toRegex().find(pingResultStr)?.value?.safelyToFloat() ?: 0F) / 100F
                ttl_current = MATCH_TTL.toRegex().find(pingResultStr)?.value?.safelyToInt(0) ?: 0
                origin_data = pingResultStr
                // 解析 rtt 最小/平均/最大值及标准差
                MATCH_STATIC.toRegex().find(pingResultStr)?.value?.apply {
                    if (isNotBlank()) {
                        // For example, min/avg/max/mdev = 10.1/12.4/15.8/1.2 yields the four parts
                        // 10.1, 12.4, 15.8 and 1.2. These are truncated to 10, 12, 15 and 1 for
                        // rttmin, rttavg, rttmax and stddev.
                        val splitList = this.split('/')
                        if (splitList.size != 4) {
                            Log.d("IcmpPingResultEntity", "static data parse error")
                        } else {
                            rttmin = splitList[0].safelyToFloat().toInt()
                            rttavg = splitList[1].safelyToFloat().toInt()
                            rttmax = splitList[2].safelyToFloat().toInt()
                            stddev = splitList[3].safelyToFloat().toInt()
                        }
                    }
                }
            }
        }
    }
}
