package com.wellara.luban.radar

import android.content.Context
import app.radar.RadarConfigSource
import app.radar.RadarConfigUrls
import app.radar.config.RadarConfigManager
import app.radar.detect2.RadarDetectManager
import com.wellara.luban.radar.core.exception.LubanRadarException
import com.wellara.luban.radar.core.scheduler.Schedulers
import com.quavatro.ingkee.logger.IKLog

class LuBanRadar private constructor() {

    companion object {
        @JvmStatic
        val instance: LuBanRadar by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            LuBanRadar()
        }
    }

    private var appContext: Context? = null

    // The config comes from the URL that service info gives for LUBAN_RADAR_CONFIG_GET.
    class DefaultRadarTag : RadarConfigSource {
        override fun getHost(): String? = RadarConfigUrls.getConfigUrl(this)
    }

    fun init(
        context: Context
    ) {
        initWithCallback(context, null)
    }

    fun initWithCallback(
        context: Context,
        callback: RadarConfigSource?
    ) {
        // A repeat call only logs and returns, so a different callback passed later is never
        // installed.
        if (appContext != null) {
            IKLog.i("LuBanRadar", "LuBanRadar has already been initialized")
            return
        }

        // Holding the application context keeps a passed Activity from being retained; the
        // original context is the fallback when that is null.
        appContext = context.applicationContext ?: context

        val scheduledExecutorService = Schedulers.defaultProvider()

        // Both managers share one executor, and config must be set up before refresh starts. The detect manager
        // listens first, so the cached config that the config manager's init loads reaches it.
        RadarDetectManager.getInstance().init(scheduledExecutorService)
        RadarConfigManager.getInstance().init(context, scheduledExecutorService, callback ?: DefaultRadarTag())

        RadarConfigManager.getInstance().startPeriodicRefresh()

        IKLog.i("LuBanRadar", "LuBanRadar is initialized")
    }

    fun updateAuthStatus(enable: Boolean) {
        RadarConfigManager.getInstance().setRefreshEnabled(enable)
        RadarDetectManager.getInstance().setEnabled(enable)
        IKLog.i("LuBanRadar", "LuBanRadar updateAuthStatus: $enable")
    }

    @Throws(LubanRadarException::class)
    fun requireContext(): Context {
        // Fails until init or initWithCallback has run at least once.
        return appContext ?: throw LubanRadarException("LuBanRadar未初始化，请先初始化!!!")
    }
}
