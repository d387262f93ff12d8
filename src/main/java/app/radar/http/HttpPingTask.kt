package app.radar.http

import app.radar.report.ReportManager
import app.radar.util.buildTaskId
import app.radar.util.toJson

import com.wellara.luban.radar.core.base.BaseDetectTask
import com.wellara.luban.radar.core.http.HttpMetricsEntity
import com.wellara.luban.radar.core.http.HttpPingConfigModel
import com.wellara.luban.radar.core.report.ReportModel
import com.quavatro.ingkee.logger.IKLog
import java.io.IOException
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URISyntaxException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLException
import javax.security.cert.CertificateException
import o.c_2
import o.d
import o.u_2
import o.w
import o.x
import o.y
import okhttp3.ConnectionPool

/**
 * http ping 任务
 *
 * @param params 探测配置
 * @param dialRadarName 探测渠道
 * @param scheduler 调度线程池
 *
 */
class HttpPingTask(
    params: HttpPingConfigModel, dialRadarName: String,
    scheduler: ScheduledExecutorService,
) : BaseDetectTask<HttpPingConfigModel>(params, dialRadarName, scheduler) {

    override fun type(): String = "httpping"

    override fun probe(
        address: String,
        params: HttpPingConfigModel,
        parentTaskTag: String,
        onFinish: () -> Unit,
    ) {
        val metrics = HttpMetricsEntity()
        val client = createClient(metrics)
        var startTime = System.currentTimeMillis()
        try {
            val body: ByteArray = ByteArray(params.body_size.toInt())

            val requestBody =
                y.create(u_2.c("application/octet-stream"), body)

            val request = x.a()
                .a(d.a().b().a())
                .b(address).a(requestBody)
                .a()

            startTime = System.currentTimeMillis()
            val response = client.a(request).execute()
            response.a()?.e()?.request(Long.MAX_VALUE)

            val buffer = response.a()?.e()?.buffer()

            buffer?.readString(l.d0.c_2.a)

            val endTime = System.currentTimeMillis()

            val metricsStr = toJson(metrics)

            IKLog.d(logTag(), "$metricsStr")

            ReportManager.report(
                ReportModel().apply {
                    setMode(type())
                    setTask_id(buildTaskId(parentTaskTag, currentAttempt, type()))
                    setDial_radar_name(dialRadarName)
                    setStart_time(startTime)
                    setEnd_time(endTime)
                    setHost(address)
                    setResp_code(0)
                    setResp_error_msg("")
                    setRadar_data(metricsStr)
                },
            )

        } catch (e: Exception) {
            val endTime = System.currentTimeMillis()
            val metricsStr = toJson(metrics)
            IKLog.i(logTag(), "http ping 失败[$e${metricsStr}")
            ReportManager.report(
                ReportModel().apply {
                    setMode(type())
                    setTask_id(buildTaskId(parentTaskTag, currentAttempt, type()))
                    setDial_radar_name(dialRadarName)
                    setStart_time(startTime)
                    setEnd_time(endTime)
                    setHost(address)
                    setResp_code(mapErrorCode(e))
                    setResp_error_msg(e.message ?: e::class.java.name)
                    setRadar_data(metricsStr)
                },
            )
        }

        onFinish()
    }

    fun createClient(metrics: HttpMetricsEntity): w {
        val builder = w.a()
        builder.a(15L, TimeUnit.SECONDS)
        builder.c(20L, TimeUnit.SECONDS)
        builder.b(20L, TimeUnit.SECONDS)
        builder.a(null as c_2?)

        builder.a(HttpMetricsListener(metrics))

        builder.a(ConnectionPool(1, 1, TimeUnit.MILLISECONDS))

        builder.a(false)

        return builder.a()
    }

    /**
     * 将异常映射为上报错误码
     */
    fun <E : Exception> mapErrorCode(exception: E): Int {
        return if (exception is UnknownHostException) 10010
        else if (exception is SSLException || exception is CertificateException) 10020
        else if (exception is SocketException || exception is SocketTimeoutException) 10030
        else if (exception is ProtocolException || exception is MalformedURLException ||
            exception is RejectedExecutionException || exception is UnknownServiceException ||
            exception is URISyntaxException
        ) 10000
        else if (exception is IOException) 10040 else 10000
    }

}
