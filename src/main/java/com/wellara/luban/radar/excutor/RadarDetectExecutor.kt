package com.wellara.luban.radar.excutor

import app.radar.detect.DetectCallback
import app.radar.detect.Detector
import app.radar.detect2.RadarDetectManager
import app.radar.http.HttpPingTask
import com.quavatro.ingkee.logger.IKLog
import com.wellara.luban.radar.config.model.RadarConfigModel
import com.wellara.luban.radar.core.icmp.IcmpPingDetectTask
import com.wellara.luban.radar.core.tcp.TcpPingDetectTask
import com.wellara.luban.radar.core.traceroute.TraceRouteDetectTask

/**
 * Runs one round of a radar: its HTTP ping, TCP ping, ICMP ping and traceroute, each probe that the config has, one
 * after another on the detect manager's scheduler, then calls onFinish once. cancel stops the running probe and
 * skips the rest.
 */
class RadarDetectExecutor {
    @Volatile
    private var cancelled = false
    private val detectors = mutableListOf<Detector>()

    fun execute(model: RadarConfigModel, onFinish: () -> Unit) {
        val scheduler = RadarDetectManager.getInstance().scheduler
        val name = model.dialRadarName ?: ""
        model.httpPingConfigModel?.let { detectors.add(HttpPingTask(it, name, scheduler)) }
        model.tcpPingConfigModel?.let { detectors.add(TcpPingDetectTask(it, name, scheduler)) }
        model.icmpPingConfigModel?.let { detectors.add(IcmpPingDetectTask(it, name, scheduler)) }
        model.traceRouteConfigModel?.let { detectors.add(TraceRouteDetectTask(it, name, scheduler)) }
        runFrom(0, System.currentTimeMillis().toString(), onFinish)
    }

    private fun runFrom(index: Int, tag: String, onFinish: () -> Unit) {
        if (cancelled || index >= detectors.size) {
            onFinish()
            return
        }
        val detector = detectors[index]
        // Each probe ends with exactly one of these: onFinish after its last address, or onResult when it did not
        // start or was stopped.
        detector.start(tag, object : DetectCallback {
            override fun onResult(result: String) {
                IKLog.i("RadarDetectExecutor", "${detector.type()}: $result")
                runFrom(index + 1, tag, onFinish)
            }

            override fun onFinish() {
                runFrom(index + 1, tag, onFinish)
            }
        })
    }

    fun cancel() {
        cancelled = true
        detectors.forEach { it.stop() }
    }
}
