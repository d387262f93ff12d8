/*
 * Public entry point that wraps a ServiceInfoCache and hands itself, as a Fetcher, to an
 * UpdateScheduler that triggers refreshes. create checks the base URL, builds the cache (which
 * loads stored data right away), and then starts the scheduler.
 */
package app.serviceinfo;

import app.serviceinfo.scheduler.Fetcher;
import app.serviceinfo.scheduler.UpdateScheduler;

/**
 * 管理所有和ServiceInfo相关的数据,主要用作数据仓库(Model),
 * 作为缓存数据资源的入口, 供外部安全的获取数据.
 */
public class ServiceInfoManager implements Fetcher {

    public final ServiceInfoCache cache;

    public UpdateScheduler config;

    public ServiceInfoManager(ServiceInfoCache serviceInfoCache) {
        this.cache = serviceInfoCache;
    }

    /**
     * baseUrl 只含 scheme 和 host (无endWith '/')
     */
    public static ServiceInfoManager create(String baseUrl, UpdateScheduler config) {
        Checks.requirePrecondition(UrlUtils.isValidBaseUrl(baseUrl), "Got a invalid config.");
        ServiceInfoCache cache = ServiceInfoCache.create(baseUrl);
        ServiceInfoManager manager = new ServiceInfoManager(cache);
        manager.setConfig(config);
        return manager;
    }

    public void stop() {
        if (this.config != null) {
            this.config.stop();
        }
    }

    public void setConfig(UpdateScheduler config) {
        // The previous scheduler is stopped before the new one starts. A null config falls back to
        // BaseScheduler.
        if (this.config != null) this.config.stop();
        if (config == null) {
            config = new UpdateScheduler.BaseScheduler();
        }
        this.config = config;
        config.start(this);
    }

    /**
     * @return 返回目标服务的Url,允许返回空字符串.
     */
    public String getUrl(String bizKey) {
        return cache.getUrl(bizKey);
    }

    /**
     * 该Fetcher的FetchCallback在子线程回调.
     * 检查本地存储
     * 从服务器拉取数据
     * 分析数据
     * 更新内存及磁盘数据
     */
    @Override
    public void fetch(FetchCallback callback) {
        // Delegates to the cache, whose callbacks arrive on a worker thread.
        cache.refresh(callback);
    }

}
