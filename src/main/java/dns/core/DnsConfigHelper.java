/*
 * Fetches DNS tuning config from a remote URL on a repeating timer while the app is in the
 * foreground and the feature is enabled, and hands each parsed config to the IP cache. initialize
 * stores the HTTP client and URL provider and, on its first call only, creates the timer handler
 * and registers for foreground changes. Each fetchConfig enqueues a request; whatever the outcome
 * it reschedules message 1 after refreshIntervalSec seconds, and handling that message fetches
 * again, forming a loop that going to the background or disabling breaks by removing the pending
 * message.
 */
package dns.core;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.ikdnsoptimize.core.DnsConfigInfo;
import com.quavatro.ingkee.logger.IKLog;

import app.json.JsonUtil;
import radar.net.util.RadarUrlHelper;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DnsConfigHelper {

    public static final DnsConfigHelper INSTANCE = new DnsConfigHelper();
    public OkHttpClient api;
    public ConfigProvider configProvider;
    /**
     * Static, so it doubles as the once-only guard for initialize and is shared by every instance.
     */
    public static Handler refreshHandler = null;
    public volatile boolean enabled = true;
    public volatile boolean httpDnsSwitch = true;
    /**
     * Seconds between fetches; a positive httpdns_refresh_timeout from config replaces it, and the
     * default 30 gives a delay of 30 * 1000 = 30000 ms.
     */
    public volatile int refreshIntervalSec = 30;

    public DnsConfigHelper() {
    }

    public static DnsConfigHelper getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application, OkHttpClient api, ConfigProvider configProvider) {
        this.api = api;
        this.configProvider = configProvider;
        // A repeat call still swaps in the new client and provider above, but creates no second
        // handler and registers no second foreground listener.
        if (refreshHandler != null) {
            IKLog.d("DnsConfigHelper", "You has been initialized 'DnsConfigHelper'.");
            return;
        }
        // The handler binds to the looper of the thread calling initialize, so that thread must
        // have one; the delayed refresh messages later run there.
        refreshHandler = createRefreshHandler();
        ForegroundMonitor.register(application, new ForegroundMonitor.ForegroundListener() {
            @Override
            public void onForegroundChanged(boolean foreground) {
                // While disabled, foreground changes neither start nor stop the loop; setEnabled
                // handles those transitions itself.
                if (!isEnabled()) {
                    IKLog.i("DnsConfigHelper", "user disable, so do not update dns optimize ip in this time.");
                    return;
                }
                if (foreground) {
                    refreshNow(DnsConfigHelper.this);
                } else {
                    stopRefresh(DnsConfigHelper.this);
                }
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        IKLog.i("DnsConfigHelper", String.format("DnsConfigHelper setEnable = %s", enabled));
        // Before initialization only the flag changes; a later foreground change then acts on it.
        if (refreshHandler == null || api == null || configProvider == null) {
            IKLog.i("DnsConfigHelper", "DnsConfigHelper has been not initialized, so just modify flag");
            return;
        }
        if (enabled) {
            fetchConfig();
        } else {
            cancelRefresh();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public final void fetchConfig() {
        if (refreshHandler == null || api == null || configProvider == null) {
            IKLog.e("DnsConfigHelper","You must init 'DnsConfigHelper', before calling this function.");
            return;
        }
        // Parameters from the shared parameter map are appended to the provider's URL on every
        // fetch, so they carry the values current at that moment.
        String url = RadarUrlHelper.appendQuery(configProvider.get(), AtomManager.getInstance().getAtomModel().getParamsMap());
        if (TextUtils.isEmpty(url)) return;
        api.newCall(new Request.Builder().get().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Removing before sending keeps at most one pending refresh, even if
                        // several fetches overlap.
                        getRefreshHandler().removeMessages(1);
                        getRefreshHandler().sendEmptyMessageDelayed(1, getRefreshIntervalSec(DnsConfigHelper.this) * 1000L);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A response without a body still reschedules, so one bad reply does not
                        // end the loop.
                        if (response.body() == null) {
                            getRefreshHandler().removeMessages(1);
                            getRefreshHandler().sendEmptyMessageDelayed(1, getRefreshIntervalSec(DnsConfigHelper.this) * 1000L);
                            return;
                        }
                        String string = response.body().string();
                        if (!TextUtils.isEmpty(string)) {
                            DnsConfigInfo dnsConfigInfo = (DnsConfigInfo) JsonUtil.fromJson(string, (Type) DnsConfigInfo.class);
                            if (dnsConfigInfo != null) {
                                // Settings are applied before probing so the httpdns_switch value
                                // from this same reply decides whether applyAsync probes.
                                applyRemoteSettings(dnsConfigInfo);
                                applyAsync(dnsConfigInfo);
                            }
                        }
                        getRefreshHandler().removeMessages(1);
                        getRefreshHandler().sendEmptyMessageDelayed(1, getRefreshIntervalSec(DnsConfigHelper.this) * 1000L);
                    }

                    public final void applyAsync(final DnsConfigInfo dnsConfigInfo) {
                        if (!isHttpDnsSwitchOn()) {
                            return;
                        }
                        // Probing runs on a fresh thread so this callback returns without waiting
                        // on the measurements.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DnsCache.getInstance().applyConfig(dnsConfigInfo);
                            }
                        }).start();
                    }

                    public final void applyRemoteSettings(DnsConfigInfo dnsConfigInfo) {
                        if (dnsConfigInfo.httpdns_refresh_timeout > 0) {
                            setRefreshInterval(DnsConfigHelper.this, dnsConfigInfo.httpdns_refresh_timeout);
                        }
                        // Unlike the interval, the switch is overwritten by every parsed config.
                        setHttpDnsSwitch(DnsConfigHelper.this, dnsConfigInfo.httpdns_switch);
                        HttpDnsInterceptor.setIpv6First(dnsConfigInfo.httpdns_ipv6_first);
                        // A value that does not parse as a number is printed and skipped, leaving
                        // the earlier leeway in place.
                        try {
                            Ipv6Tuning.setLeeway(Long.parseLong(dnsConfigInfo.httpdns_ipv6_leeway));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            Ipv6Tuning.setLeewayPercent(Double.parseDouble(dnsConfigInfo.httpdns_ipv6_leeway_percent));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public final void cancelRefresh() {
        if (refreshHandler == null) {
            return;
        }
        refreshHandler.removeMessages(1);
    }

    public static void refreshNow(DnsConfigHelper dnsConfigHelper) {
        dnsConfigHelper.fetchConfig();
    }

    public static void stopRefresh(DnsConfigHelper dnsConfigHelper) {
        dnsConfigHelper.cancelRefresh();
    }

    public static int getRefreshIntervalSec(DnsConfigHelper dnsConfigHelper) {
        return dnsConfigHelper.refreshIntervalSec;
    }

    public static int setRefreshInterval(DnsConfigHelper dnsConfigHelper, int refreshInterval) {
        return dnsConfigHelper.refreshIntervalSec = refreshInterval;
    }

    public static boolean isHttpDnsSwitch(DnsConfigHelper dnsConfigHelper) {
        return dnsConfigHelper.httpDnsSwitch;
    }

    public static boolean setHttpDnsSwitch(DnsConfigHelper dnsConfigHelper, boolean httpDnsSwitch) {
        return dnsConfigHelper.httpDnsSwitch = httpDnsSwitch;
    }

    public static Handler getRefreshHandler() {
        return refreshHandler;
    }

    public OkHttpClient getApi() {
        return api;
    }

    /**
     * Reads the singleton rather than the creating instance; each message refetches only when
     * enabled and in the foreground, otherwise the loop stops until the next foreground change or
     * enable.
     */
    public final Handler createRefreshHandler() {
        return new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                DnsConfigHelper helper = DnsConfigHelper.getInstance();
                if (!helper.isEnabled()) {
                    return true;
                }
                if (!ForegroundMonitor.isForeground()) {
                    return true;
                }
                refreshNow(helper);
                return true;
            }
        });
    }

    public boolean isHttpDnsSwitchOn() {
        return httpDnsSwitch;
    }
}
