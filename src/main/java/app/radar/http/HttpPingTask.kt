/*
 * Runs one HTTP ping by POSTing a zero-filled body of the configured size to the address, through
 * a fresh OkHttp client. The client's HttpMetricsListener fills an HttpMetricsEntity, and the
 * timings are reported as JSON through ReportManager. Success and failure each build one
 * ReportModel with the same mode and task id scheme. Failures also carry a code from mapErrorCode
 * and the exception message, and onFinish runs after either report.
 */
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
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.ConnectionPool
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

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
        // Set now so that an exception while building the body or request still has a start time
        // to report; it is stamped again just before execute, so allocation isn't counted on the
        // normal path.
        var startTime = System.currentTimeMillis()
        try {
            // Zero-filled; a negative size throws here and is reported through the catch like any
            // other failure, with code 10000.
            val body: ByteArray = ByteArray(params.body_size.toInt())

            val requestBody =
                RequestBody.create(MediaType.parse("application/octet-stream"), body)

            val request = Request.Builder()
                .cacheControl(CacheControl.Builder().noCache().build())
                .url(address).post(requestBody)
                .build()

            startTime = System.currentTimeMillis()
            val response = client.newCall(request).execute()
            // Buffers the whole body up to EOF, which lets OkHttp report the body-end and call-end
            // events, so the listener's totals are set before the metrics are serialized.
            response.body()?.source()?.request(Long.MAX_VALUE)

            val buffer = response.body()?.source()?.buffer

            // Drains the buffered bytes; the text itself is discarded.
            buffer?.readString(Charsets.UTF_8)

            val endTime = System.currentTimeMillis()

            val metricsStr = toJson(metrics)

            IKLog.d(logTag, "$metricsStr")

            ReportManager.report(
                ReportModel().apply {
                    mode = type()
                    task_id = buildTaskId(parentTaskTag, currentAttempt, type())
                    dial_radar_name = dialRadarName
                    start_time = startTime
                    end_time = endTime
                    host = address
                    // 0 marks success; failures use the mapErrorCode values instead.
                    resp_code = 0
                    resp_error_msg = ""
                    radar_data = metricsStr
                },
            )

        } catch (e: Exception) {
            val endTime = System.currentTimeMillis()
            val metricsStr = toJson(metrics)
            IKLog.i(logTag, "http ping 失败[$e${metricsStr}")
            ReportManager.report(
                ReportModel().apply {
                    mode = type()
                    task_id = buildTaskId(parentTaskTag, currentAttempt, type())
                    dial_radar_name = dialRadarName
                    start_time = startTime
                    end_time = endTime
                    host = address
                    resp_code = mapErrorCode(e)
                    resp_error_msg = e.message ?: e::class.java.name
                    radar_data = metricsStr
                },
            )
        }

        onFinish()
    }

    /**
     * Builds a client per probe, so each probe gets its own listener and connection pool and the
     * listener's stamps belong to one call. Retries are off, so a connection failure is reported
     * rather than retried on another route. The pool keeps at most one idle connection for one
     * millisecond.
     */
    fun createClient(metrics: HttpMetricsEntity): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(15L, TimeUnit.SECONDS)
        builder.writeTimeout(20L, TimeUnit.SECONDS)
        builder.readTimeout(20L, TimeUnit.SECONDS)
        builder.cache(null as Cache?)

        builder.eventListener(HttpMetricsListener(metrics))

        builder.connectionPool(ConnectionPool(1, 1, TimeUnit.MILLISECONDS))

        builder.retryOnConnectionFailure(false)

        return builder.build()
    }

    /**
     * 将异常映射为上报错误码
     */
    fun <E : Exception> mapErrorCode(exception: E): Int {
        // The specific IOException subclasses must be tested before the final IOException branch.
        // For example, a ConnectException is a SocketException and gets 10030, a plain IOException
        // gets 10040, and anything that isn't an IOException gets 10000.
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
