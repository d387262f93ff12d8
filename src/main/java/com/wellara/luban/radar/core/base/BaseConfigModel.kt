/*
 * Holds the shared probe settings: an on/off switch, the host list, the total probe count and the
 * seconds between probes.
 */
package com.wellara.luban.radar.core.base

import androidx.annotation.Keep

@Keep
open class BaseConfigModel {

    /**
     * Starts empty, so a model built by the no-argument constructor has no hosts until they are
     * set.
     */
    var hosts: List<String> = ArrayList()

    // 是否开关
    var open: Boolean = false

    // 总探测次数
    var total: Long = 0

    // 多次探测函数执行时间 单位：秒
    var interval: Long = 0

    constructor()

    constructor(open: Boolean, total: Long, interval: Long, hosts: List<String>) {
        this.open = open
        this.total = total
        this.interval = interval
        this.hosts = hosts
    }

    override fun toString(): String {
        return "BaseConfigModel(open=$open, total=$total, interval=$interval, hosts=$hosts)"
    }

}
