/*
 * Runs a traceroute to each address and reports the result. probe builds a Traceroute helper,
 * which turns the config into a tracert argument array, registers success and failure lambdas on
 * the TraceRoute library and starts it. Either lambda wraps the outcome in a TraceResultEntity and
 * passes it to reportResult, which sends one ReportModel through ReportManager; then onFinish is
 * called. Code 0 marks success and 500 failure.
 */
package com.wellara.luban.radar.core.traceroute

import app.radar.report.ReportManager
import app.radar.util.buildTaskId
import app.radar.util.toJson
import com.wellara.luban.radar.core.base.BaseDetectTask
import com.wellara.luban.radar.core.report.ReportModel
import com.wellara.luban.traceroute.TraceRoute
import com.quavatro.ingkee.logger.IKLog
import app.net.diag.traceroute.TraceRouteResult
import java.util.concurrent.ScheduledExecutorService

class TraceRouteDetectTask(
    params: TraceRouteConfigModel,
    dialRadarName: String,
    scheduler: ScheduledExecutorService
) : BaseDetectTask<TraceRouteConfigModel>(params, dialRadarName, scheduler) {

    override fun probe(
        address: String,
        params: TraceRouteConfigModel,
        parentTaskTag: String,
        onFinish: () -> Unit
    ) {
        val maxHop = params.hops.toLong()
        val packetsPerHop = params.packet_cnt_per.toLong()
        val packetSize = params.packet_size.toLong()

        // Read before the run starts, while endTime is read in whichever callback fires, so the
        // span covers the whole trace.
        val startTime = System.currentTimeMillis()
        Traceroute()
            .traceroute(
                address,
                maxHop,
                packetsPerHop,
                packetSize,
                { result ->
                    IKLog.d(logTag, "traceroute 拨测结果：\n ${result.text()}")
                    val endTime = System.currentTimeMillis()
                    // The detail is the result text followed by a fixed finish marker line.
                    val traceResult = TraceResultEntity(
                        params.packet_size,
                        params.packet_cnt_per,
                        "${result.text()}traceroute finish\n"
                    )
                    // Success reports code 0 and leaves errorMsg at its empty default.
                    reportResult(
                        parentTaskTag = parentTaskTag,
                        entity = traceResult,
                        startTime = startTime,
                        endTime = endTime,
                        host = address,
                        respCode = 0
                    )
                    onFinish()
                },
                { code, msg ->
                    val log = "code: $code, error_msg: $msg"
                    IKLog.d(
                        logTag,
                        "traceroute 任务失败, $log"
                    )
                    val endTime = System.currentTimeMillis()
                    // On failure the same "code: …, error_msg: …" text fills both the entity
                    // detail and resp_error_msg.
                    reportResult(
                        parentTaskTag = parentTaskTag,
                        entity = TraceResultEntity(
                            params.packet_size,
                            params.packet_cnt_per,
                            log
                        ),
                        startTime = startTime,
                        endTime = endTime,
                        host = address,
                        respCode = 500,
                        errorMsg = log
                    )
                    onFinish()
                }
            )
    }

    /**
     * Shared by both outcomes, so success and failure reports carry the same mode, task id format
     * and radar name.
     */
    private fun reportResult(
        parentTaskTag: String,
        entity: TraceResultEntity,
        startTime: Long,
        endTime: Long,
        host: String,
        respCode: Int,
        errorMsg: String = ""
    ) {
        ReportManager.report(ReportModel().apply {
            mode = type()
            task_id = buildTaskId(parentTaskTag, currentAttempt, type())
            dial_radar_name = dialRadarName
            this.start_time = startTime
            this.end_time = endTime
            this.host = host
            resp_code = respCode
            resp_error_msg = errorMsg
            // radar_data holds the whole entity as JSON, so the packet settings travel with the
            // trace text.
            radar_data = entity.toJson()
        })
    }

    /**
     * Used as the mode and inside the task_id of every report this class sends.
     */
    override fun type(): String {
        return "tracert"
    }

    internal class Traceroute {
        /**
         *
         * @param address domain or ip
         * @param maxHop  trace max hop
         * @param packetsPerHop  the number of packet for every hop
         * @param packetSize  packet size
         */
        fun traceroute(
            address: String,
            maxHop: Long,
            packetsPerHop: Long,
            packetSize: Long,
            onSuccess: (TraceRouteResult) -> Unit,
            onFailed: (Int, String) -> Unit
        ) {
            // Argument order: command name, -m with the max hop count, -q with probes per hop, the
            // address, then the packet size last.
            val tracert =
                arrayOf("tracert", "-m", "$maxHop", "-q", "$packetsPerHop", address, "$packetSize")

            val callback = trace@{ rtr: TraceRouteResult ->
                onSuccess(rtr)
            }

            val failCallback = fail@{ code: Int, msg: String ->
                onFailed(code, msg)
            }

            // Callbacks are set on TraceRoute before execute, so this run's outcome reaches the
            // lambdas above; the empty onTraceUpdate drops intermediate updates.
            TraceRoute.setCallback {
                onTraceSuccess(callback)
                onTraceFailed(failCallback)
                onTraceUpdate { }
            }

            TraceRoute.execute(tracert)
        }
    }

}
