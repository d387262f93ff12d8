/*
 * Runs the system ping command against one address and turns its output into a report. probe times
 * a Ping call and parses the raw text with PingResult.parse. It then copies the configured packet
 * size into the parsed entity and sends a ReportModel through ReportManager before calling
 * onFinish. Ping owns the child process: ping starts it, reads its standard output to the end and
 * destroys it in finally, and destroyProcess can also stop it.
 */
package com.wellara.luban.radar.core.icmp

import app.radar.report.ReportManager
import app.radar.util.buildTaskId
import app.radar.util.toJson
import com.wellara.luban.radar.core.base.BaseDetectTask
import com.wellara.luban.radar.core.report.ReportModel
import com.quavatro.ingkee.logger.IKLog
import radar.net.util.IpAddressParser
import app.radar.detect.result.PingResult
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.ScheduledExecutorService

/**
 * ping 探测
 */
class IcmpPingDetectTask(
    params: IcmpPingConfigModel,
    dialRadarName: String,
    scheduler: ScheduledExecutorService
) : BaseDetectTask<IcmpPingConfigModel>(params, dialRadarName, scheduler) {

    override fun probe(
        address: String,
        params: IcmpPingConfigModel,
        parentTaskTag: String,
        onFinish: () -> Unit
    ) {
        // 拨测结果
        val ping = Ping()
        val startTime = System.currentTimeMillis()
        // This blocks until the process's output ends, so endTime minus startTime covers the whole
        // run of packets.
        val pingResult = ping.ping(address, params.packet_cnt_per, params.packet_size)
        val endTime = System.currentTimeMillis()

        val parsedResult = PingResult.parse(pingResult)
        // 添加一个包大小
        parsedResult.entity?.apply {
            packet_size = params.packet_size
        }

        IKLog.i(logTag, "Icmp Ping 拨测结果", pingResult)

        val report = ReportModel()
        report.apply {
            mode = type() // 拨测类型
            task_id = buildTaskId(parentTaskTag, currentAttempt, type()) // 任务ID
            dial_radar_name = dialRadarName
            start_time = startTime
            end_time = endTime
            host = address
            resp_code = parsedResult.respCode
            resp_error_msg = parsedResult.respErrorMsg
            radar_data = toJson(parsedResult.entity) // 拨测的结果实体类
        }
        ReportManager.report(report)
        // This is only reached after the report has been handed to ReportManager.
        onFinish.invoke()
    }

    override fun type(): String = "icmpping"


    /**
     * 包装ping命令
     */
    class Ping {
        // 当前 ping 进程，destroyProcess 时销毁
        @Volatile
        private var process: Process? = null

        // 执行 ping 命令，返回其全部输出
        fun ping(address: String, packetCntPer: Long, packetSize: Long): String {
            var _cmd: String
            // Uses ping6 when IpAddressParser.isIpAddress accepts the address, and plain ping
            // otherwise.
            if (IpAddressParser.isIpAddress(address)) {
                _cmd = "ping6"
            } else {
                _cmd = "ping"
            }
            // The array goes to exec as separate arguments, so no shell splits or expands them.
            // For example, 4 packets of 56 bytes gives ping -c 4 -s 56 host. The joined string is
            // only used in the failure log.
            val cmdArray = arrayOf(_cmd, "-c", packetCntPer.toString(), "-s", packetSize.toString(), address)
            val cmd = cmdArray.joinToString(" ")

            val stringBuilder = StringBuilder()

            var reader: BufferedReader? = null
            try {
                // The lock is shared with destroyProcess, so another thread cannot destroy or
                // clear the field while it is being assigned.
                synchronized(this) {
                    process = Runtime.getRuntime().exec(cmdArray)
                }
                reader = BufferedReader(InputStreamReader(process!!.inputStream))
                // 逐行读取输出
                reader.forEachLine {
                    stringBuilder.append(it).append("\n")
                }
                // Only standard output is read. Once it reaches end of stream, this waits for the
                // process to exit.
                process!!.waitFor()

            } catch (t: Throwable) {
                IKLog.i("Icmp Ping", "ping 任务异常中断，cmd: $cmd")
                t.printStackTrace()
            } finally {
                // 关闭输出流并销毁进程
                try {
                    reader?.close()
                } catch (ignored: java.lang.Exception) {
                }
                // This runs on success and on failure alike, so no ping process outlives the call.
                // Whatever output was read before an error is still returned.
                destroyProcess()
            }
            return stringBuilder.toString()
        }

        /**
         * 停止拨测
         */
        fun destroyProcess() {
            synchronized(this) {
                process?.destroy()
                process = null
            }
        }
    }
}
