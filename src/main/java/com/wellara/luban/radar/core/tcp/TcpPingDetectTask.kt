/*
 * Runs one TCP ping probe per address and reports the result. probe parses the address. A valid
 * one goes to pingHost, which opens a TcpPingConnection, sends the device id, pings once that
 * succeeds and hands back a TcpPingReport. An invalid one is reported at once with code 500. Each
 * path builds one ReportModel, sends it through ReportManager, then calls onFinish.
 */
package com.wellara.luban.radar.core.tcp

import android.text.TextUtils
import app.net.probe.tcpping.TcpPingConnection
import app.tcpping.callback.TcpPingCallback
import app.net.diag.tcpping.util.SocketAddressUtils
import app.radar.report.ReportManager
import app.radar.util.buildTaskId
import app.radar.util.toJson
import com.wellara.luban.radar.LuBanRadar
import com.wellara.luban.radar.core.base.BaseDetectTask
import com.wellara.luban.radar.core.report.ReportModel
import com.wellara.luban.tcpping.callback.TcpPingReport
import com.quavatro.ingkee.atom.AtomManager
import com.quavatro.ingkee.logger.IKLog
import tcpping.conn.ConnectResultCallback
import java.util.concurrent.ScheduledExecutorService

class TcpPingDetectTask(
    config: TcpPingConfigModel,
    dialRadarName: String,
    scheduler: ScheduledExecutorService
) : BaseDetectTask<TcpPingConfigModel>(config, dialRadarName, scheduler) {


    /**
     * Every branch sends its report before calling onFinish, so completion is signalled only after
     * the outcome has been recorded.
     */
    override fun probe(
        address: String,
        config: TcpPingConfigModel,
        parentTaskTag: String,
        onFinish: () -> Unit
    ) {
        // packet_size is handed to pingHost as its packetCnt argument, which becomes the count
        // given to ping.
        val packetSize = config.packet_size
        val session = config.session

        val socketAddress = SocketAddressUtils.parseAddress(address)
        // Only an address that passes this check reaches the network; otherwise a failure report
        // is built locally with no connection attempt.
        if (SocketAddressUtils.isValidAddress(socketAddress)) {
            val host = socketAddress!!.hostName
            val port = socketAddress.port
            // Read before the connection opens, so end minus start covers connecting, sending the
            // device id and pinging.
            val startTime = System.currentTimeMillis()
            pingHost(host, port, session, packetSize) { report: TcpPingReport ->
                val endTime = System.currentTimeMillis()
                ReportManager.report(ReportModel().apply {
                    mode = type()
                    task_id = buildTaskId(parentTaskTag, currentAttempt, type())
                    dial_radar_name = dialRadarName
                    start_time = startTime
                    end_time = endTime
                    // host records the address string exactly as passed in, not the hostName split
                    // from the parsed address.
                    this.host = address
                    resp_code = report.code
                    resp_error_msg = report.errorMsg
                    radar_data = report.data.toJson()
                })
                IKLog.i(logTag, "Tcp Ping 拨测结果", report)
                onFinish()
            }
        } else {
            // Nothing is sent on this path, so start and end times are equal and the reported
            // duration is 0 ms.
            val startTime = System.currentTimeMillis()
            val report = TcpPingReport().apply {
                // 500 marks a locally built failure, the same code TraceRouteDetectTask reports
                // for failed runs.
                code = 500
                errorMsg = "invalid address: $address"
                success = false
            }
            ReportManager.report(ReportModel().apply {
                mode = type()
                task_id = buildTaskId(parentTaskTag, currentAttempt, type())
                dial_radar_name = dialRadarName
                this.start_time = startTime
                this.end_time = startTime
                this.host = address
                resp_code = report.code
                resp_error_msg = report.errorMsg
                radar_data = report.data.toJson()
            })
            onFinish()
        }

    }

    /**
     * Completes only through onResult. A connect failure, a ping success and a ping failure each
     * call it once and then call close(), so the report in probe is sent before the connection is
     * closed.
     */
    fun pingHost(
        host: String,
        port: Int,
        sessionId: Long,
        packetCnt: Long,
        onResult: (TcpPingReport) -> Unit
    ) {
        val context = LuBanRadar.instance.requireContext()
        val connection = TcpPingConnection(context, host, port, sessionId, 10).apply {
            val device_id = AtomManager.getInstance().atomModel.devi
            // A null id stays null, an empty id or one that is no number becomes 0L, and any other id is parsed as a
            // number.
            val numberDeviceId = if (device_id == null) null else if (!TextUtils.isEmpty(device_id)) (device_id.toLongOrNull() ?: 0L) else 0L
            // The elvis turns a null id into 0L as well, so the packet carries either 0L or the
            // parsed number.
            sendPacket(numberDeviceId ?: 0L, object : ConnectResultCallback {
                // The ping runs only after sendPacket succeeds, on the same connection reached
                // through this@apply.
                override fun onSuccess(last_ack_time: Long) {
                    this@apply.ping(
                        packetCnt,
                        10,
                        object : TcpPingCallback {
                            // Both ping outcomes forward the library's report unchanged, so the
                            // reported code, message and data come from it.
                            override fun onSuccess(report: TcpPingReport) {
                                onResult(report)
                                close()
                            }

                            override fun onFailure(
                                error_code: Int,
                                errorMsg: String,
                                e: Throwable?,
                                report: TcpPingReport
                            ) {
                                onResult(report)
                                close()
                            }
                        })
                }

                // A failed connect never pings; the report is built here with the connect error
                // code and the cause's toString as its message.
                override fun onFailure(error_code: Int, cause: Throwable, last_ack_time: Long) {
                    val report = TcpPingReport().apply {
                        success = false
                        this.code = error_code
                        this.errorMsg = cause.toString()
                    }
                    onResult(report)
                    close()

                }
            })
        }
    }

    /**
     * Used as the mode and inside the task_id of every report this class sends.
     */
    override fun type(): String {
        return "tcpping"
    }

}
