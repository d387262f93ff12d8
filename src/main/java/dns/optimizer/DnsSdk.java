/*
 * Wires the DNS optimization into an OkHttp client and returns the built client. The optimizer
 * check, interceptor and event listener factory go on the builder before build, and the built
 * client is then passed to the config helper so config fetches and pool eviction use it, before
 * the connection-listener strategy is chosen.
 */
package dns.optimizer;

import android.app.Application;

import app.network.metrics.NetworkMetricsEventListener;

import dns.core.ConfigProvider;
import dns.core.DnsCache;
import dns.core.DnsConfigHelper;
import dns.core.DnsStrategyHelper;
import dns.core.HttpDnsInterceptor;

import okhttp3.OkHttpClient;

public class DnsSdk {

    public static OkHttpClient init(Application application, OkHttpClient.Builder builder, ConfigProvider configProvider) {
        // The metrics listener asks this predicate whether a host's connected IP is the cached
        // optimized one.
        NetworkMetricsEventListener.setDnsOptimizer((host, ip) ->
                DnsCache.getInstance().isOptimized(host, ip));
        builder.addInterceptor(new HttpDnsInterceptor());
        builder.eventListenerFactory(NetworkMetricsEventListener.FACTORY);
        OkHttpClient api = builder.build();

        DnsConfigHelper.getInstance().initialize(application, api, configProvider);
        setStrategy(DnsStrategyHelper.STRATEGY_CONNECTION_LISTENER);
        return api;
    }

    public static void setEnabled(boolean enabled) {
        DnsConfigHelper.getInstance().setEnabled(enabled);
    }

    public static void setStrategy(int strategy) {
        DnsStrategyHelper.getInstance().setStrategy(strategy);
    }
}
