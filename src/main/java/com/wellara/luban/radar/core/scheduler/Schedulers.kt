/*
 * Supplies the pool for delayed probe tasks; every call of defaultProvider builds a new two-thread
 * scheduled pool.
 */
package com.wellara.luban.radar.core.scheduler

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * 在这里获取延时任务线程池
 */
object Schedulers {

    val defaultProvider: () -> ScheduledExecutorService = {
        Executors.newScheduledThreadPool(2)
    }
}
