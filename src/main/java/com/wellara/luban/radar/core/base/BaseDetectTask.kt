/*
 * Runs one probe per address, one after another, on the given scheduler. start rejects the run if
 * the task is busy, switched off or has no addresses. Otherwise scheduleDetectTask takes the
 * address at the current attempt index and schedules probe. The probe's completion callback raises
 * the index and schedules the next address. The callback gets onFinish when the index reaches the
 * list size, or onResult with a message when the task is stopped.
 */
package com.wellara.luban.radar.core.base

import app.radar.detect.DetectCallback
import app.radar.detect.Detector
import app.radar.util.repeatElements
import com.quavatro.ingkee.logger.IKLog
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

abstract class BaseDetectTask<T : BaseConfigModel>(
    val params: T,
    val dialRadarName: String,
    private val scheduler: ScheduledExecutorService
) : Detector {

    companion object

    @Volatile
    private var stopped: Boolean = false;
    /**
     * Not volatile; start sets it false, and it turns true again when a run reaches the end or
     * finds the task stopped.
     */
    private var idle = true

    private val attemptCount = AtomicInteger(0)

    private val addresses: List<String> = params.hosts.repeatElements(params.total)

    abstract fun probe(
        address: String,
        params: T,
        taskTag: String,
        onComplete: () -> Unit
    )

    val currentAttempt: Int
        get() = attemptCount.get() + 1

    val logTag: String
        get() = "LuBanRadar-${type()}"

    override fun stop() {
        stopped = true
    }

    @Synchronized
    private fun scheduleDetectTask(taskTag: String, callback: DetectCallback) {

        val index = attemptCount.get();

        if (index == addresses.size) {
            idle = true
            callback.onFinish()
            return
        }

        // Checked after the end test, so a stop that comes after the last probe still reports
        // onFinish.
        if (stopped) {
            idle = true
            callback.onResult("此拨测任务已被停止")
            return
        }

        if (index > addresses.size) {
            IKLog.d(logTag, "无效拨测任务: index=$index $taskTag")
            callback.onResult("拨测任务索引异常")
            return
        }

        val address = addresses[index]
        // The first address runs at once and later ones wait params.interval seconds; interval 5
        // gives delays 0, 5, 5 and so on.
        val intervalSeconds = if (index == 0) 0L else params.interval

        scheduler.schedule({
            IKLog.d(logTag, "开始探测[${type()}]第 $currentAttempt 个地址：$address")
            probe(address, params, taskTag) {
                attemptCount.incrementAndGet();
                scheduleDetectTask(taskTag, callback)
            }
        }, intervalSeconds, TimeUnit.SECONDS)
    }

    final override fun start(parentTaskTag: String, callback: DetectCallback) {

        if (!idle) {
            callback.onResult("任务进行中")
            return
        }

        if (!params.open) {
            callback.onResult("任务开关未打开")
            return
        }

        if (addresses.isEmpty()) {
            callback.onResult("拨测地址列表为空，或者总拨测次数为0")
            return
        }
        idle = false
        scheduleDetectTask(parentTaskTag, callback)
    }
}
