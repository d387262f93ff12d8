/*
 * Traceroute settings plus the text output, serialized to JSON as a report's radar_data.
 */
package com.wellara.luban.radar.core.traceroute

import androidx.annotation.Keep

@Keep
class TraceResultEntity (
    val packet_size: Long,
    val packet_cnt_per: Long,
    val detail: String
)
