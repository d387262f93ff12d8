/*
 * Keeps the current radar probe configuration and refreshes it from a server. init seeds models
 * from built-in presets chosen by host type, then overrides them with the last server response
 * stored in SharedPreferences. startPeriodicRefresh then calls fetchConfig every ten minutes and
 * whenever the uid changes. fetchConfig sends a conditional GET carrying the stored ETag, and its
 * callback routes the outcome into applyConfig, which swaps in and persists a fresh config on
 * success and otherwise keeps the current models. Every exit of applyConfig ends in
 * notifyListener, which tells the registered RadarConfigCallback whether the models changed and
 * whether the server confirmed them.
 */
package app.radar.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.api.NetworkCallbackV3;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.luban.radar.config.model.RadarConfigModel;
import com.wellara.luban.radar.config.model.RadarConfigResponse;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;

import app.radar.config.preset.DomesticPresetConfig;
import app.radar.config.preset.OverseasPresetConfig;
import app.radar.config.preset.QaPresetConfig;
import radar.config.callback.RadarConfigCallback;
import radar.config.check.OrderedCallbacks;
import radar.config.check.RadarConfigChecker;
import radar.config.host.RadarHostProvider;
import radar.config.validate.HostValidator;
import radar.net.util.RadarUrlHelper;
import app.json.JsonUtil;

import okhttp3.Headers;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RadarConfigManager {

    private static final String TAG = "RadarConfigManager";

    /**
     * Eager singleton; getInstance returns this same object, so every caller shares the state
     * below.
     */
    public static final RadarConfigManager instance = new RadarConfigManager();

    public static RadarConfigManager getInstance() {
        return instance;
    }

    /**
     * Null until init runs; while it is unset, getEtag returns null and applyConfig skips
     * persisting.
     */
    public SharedPreferences prefs;
    /**
     * Set only by the first init call, and later calls keep the original provider. buildUrl
     * dereferences it, so fetchConfig must not run before init.
     */
    public RadarHostProvider source;
    /**
     * Either supplied to init or created on demand in startPeriodicRefresh; an existing scheduler
     * is never replaced.
     */
    public ScheduledExecutorService scheduler;

    /**
     * Always replaced with a new array rather than modified in place, so a caller of getModels
     * holds a stable snapshot. Being volatile lets threads outside the synchronized methods see
     * the latest array.
     */
    public volatile RadarConfigModel[] models;
    public RadarConfigCallback listener;
    /**
     * Every model, preset or downloaded, passes through sanitize on this checker before it is
     * stored in models.
     */
    public final RadarConfigChecker callbacks = new RadarConfigChecker();
    /**
     * Becomes true on any outcome of applyConfig; until then, a network failure still produces one
     * notification with the current models.
     */
    public boolean refreshed = false;
    /**
     * Guards startPeriodicRefresh so the fixed-rate task and the uid listener are registered at
     * most once.
     */
    public boolean scheduled = false;
    public final OrderedCallbacks sender = new OrderedCallbacks(true);

    /**
     * ETag of the last persisted server config, or null before init or when none was stored.
     */
    public final String getEtag() {
        return prefs != null ? prefs.getString("LUBAN_RADAR_CONFIG_SP_ETAG", null) : null;
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    /**
     * Does nothing until init has filled models. An initial delay of 0 makes the first fetch run
     * at once on the scheduler thread, then every 10 minutes.
     */
    public void startPeriodicRefresh() {
        if (models == null) return;
        if (scheduled) return;
        scheduled = true;
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        this.scheduler.scheduleAtFixedRate(this::fetchConfig, 0, 10, TimeUnit.MINUTES);
        // A uid change triggers an immediate extra fetch outside the schedule. Because fetchConfig
        // is synchronized, it cannot overlap the scheduled call while building and sending the
        // request.
        AtomManager.getInstance().addListener(new AtomManager.AtomListener() {
            @Override
            public void onOaidAcquired(String oaid) {

            }

            @Override
            public void onUidUpdated(String uid) {
                fetchConfig();
            }

            @Override
            public void onSmidAcquired(String smid) {

            }
        });
    }

    /**
     * Returns without notifying the listener when refresh is disabled or no URL is available, so
     * those cases leave refreshed unchanged.
     */
    public final synchronized void fetchConfig() {
        if (!refreshEnabled) {
            IKLog.i(TAG, "拨测配置刷新已关闭, 本次不触发更新配置事件");
            return;
        }
        BaseRequest request = new BaseRequest();

        String url = this.buildUrl();
        if (TextUtils.isEmpty(url)) {
            IKLog.i(TAG, "无法获取拨测配置拉取地址, 本次不触发更新配置事件", new Object[0]);
            return;
        }
        request.reqUrl = url;
        request.reqType = IKNetworkManager.REQ_TYPE.GET;
        // Sending the stored ETag as If-None-Match lets the server answer 304 when the config is
        // unchanged, so nothing needs to be downloaded.
        String etag = this.getEtag();
        if (!TextUtils.isEmpty(etag)) {
            request.headers = new HashMap<>();
            request.headers.put("If-None-Match", etag);
        }
        IKLog.i(TAG, String.format("开始请求拨测配置, url=%s, ETag=%s", url, etag));
        sender.sendRequest(request, new NetworkCallbackV3<String>() {
            @Override
            public void onSuccess(String traceId, int code, Headers headers, String json) {
                // This ETag from the response, not the one sent, is what applyConfig persists
                // after a successful download.
                String newTag = headers.get("ETag");
                //首次刷新配置接口返回304的话, 用本地持久化存储好的配置进行刷新
                if (code == 304) {
                    applyConfig(false, true, null, traceId, newTag);
                } else {
                    // Any non-304 success, even one with an empty body, goes through full parsing
                    // in applyConfig.
                    applyConfig(true, true, json, traceId, newTag);
                }
            }

            @Override
            public void onFailure(int code, String message, Throwable e) {
                IKLog.w(TAG, String.format(Locale.ENGLISH, "refresh config failed: code=%d, msg=%s, e=%s", code, message, e));
                // Only a failure before any applyConfig reports back, as unconfirmed local data;
                // later failures stay silent because the listener already has models.
                if (!refreshed) {
                    applyConfig(false, false, null, "", etag);
                }
            }
        });
    }


    public RadarConfigModel[] getModels() {
        return models;
    }

    /**
     * Checked at the start of each fetchConfig; turning it off stops requests but leaves the
     * schedule and uid listener running.
     */
    public boolean refreshEnabled = true;

    public void setRefreshEnabled(boolean enable) {
        this.refreshEnabled = enable;
    }

    /**
     * Repeated calls change nothing already set, since source, scheduler and prefs are each
     * assigned only while null. For example, on a production host models starts as two presets,
     * domestic then overseas. If a valid stored response exists, that pair is replaced by a
     * one-element array holding the response's data.
     */
    public void init(Context context, ScheduledExecutorService ses, RadarHostProvider source) {
        if (this.source == null) {
            this.source = source;
            if (new HostValidator(source).isProductionHost()) {
                models = new RadarConfigModel[]{
                        callbacks.sanitize(new DomesticPresetConfig()),
                        callbacks.sanitize(new OverseasPresetConfig()),
                };
            } else {
                models = new RadarConfigModel[]{callbacks.sanitize(new QaPresetConfig()), };
            }
        }

        if (scheduler == null) {
            scheduler = ses;
        }

        // The stored config is loaded only on the init that first sets prefs; a listener set after
        // that misses this notification.
        if (prefs == null) {
            prefs = context.getSharedPreferences("LUBAN_RADAR_CONFIG_SP", Context.MODE_PRIVATE);
            String json = prefs.getString("LUBAN_RADAR_CONFIG_SP_WHOLE_CONFIG", null);
            // A missing or empty stored config leaves the preset models in place and skips
            // notification.
            if (TextUtils.isEmpty(json)) return;

            RadarConfigResponse response = JsonUtil.fromJson(json, RadarConfigResponse.class);
            // A stored response that failed to parse, was not a success or has no data is ignored
            // the same way.
            if (response != null && response.isSuccess() && response.data != null) {
                RadarConfigModel[] tmp = new RadarConfigModel[1];
                tmp[0] = callbacks.sanitize(response.data);
                models = tmp;
                notifyListener(false, false, models);
            }
        }

    }

    /**
     * force false means there is no body to parse, so the models are kept and reported unchanged.
     * isNewestConfig tells whether the server confirmed them with a 304 or they are only local.
     * Every branch sets refreshed before notifying.
     */
    @SuppressLint("ApplySharedPref")
    public final synchronized void applyConfig(boolean force, boolean isNewestConfig, String json, String trace, String etag) {
        if (!force) {
            refreshed = true;
            IKLog.i(TAG, String.format("refresh radar config: no changed, data from %s, traceId=%s, ETag=%s", isNewestConfig ? "server" : "local", trace, etag));
            notifyListener(false, isNewestConfig, models);
            return;
        }

        // An empty body, unparsable JSON, an unsuccessful response and missing data each keep the
        // old models and notify with both flags false.
        if (TextUtils.isEmpty(json)) {
            refreshed = true;
            IKLog.d(TAG, "refresh radar config failed:  json is empty");
            notifyListener(false, false, models);
            return;
        }

        RadarConfigResponse response = JsonUtil.fromJson(json, RadarConfigResponse.class);
        if (response == null) {
            refreshed = true;
            IKLog.d(TAG, "refresh radar config failed:  json parse failed, traceId = " + trace);
            notifyListener(false, false, models);
            return;
        }

        if (!response.isSuccess()) {
            refreshed = true;
            IKLog.d(TAG, String.format("refresh radar config failed:  errorCode=%s, errorMsg=%s, traceId=%s, ETag=%s", response.dm_error, response.error_msg, trace, etag));
            notifyListener(false, false, models);
            return;
        }

        if (response.data == null) {
            refreshed = true;
            IKLog.d(TAG, String.format("refresh radar config failed:  cause null data, errorCode=%s, errorMsg=%s, traceId=%s, ETag=%s", response.dm_error, response.error_msg, trace, etag));
            notifyListener(false, false, models);
            return;
        }

        // Only a server-fresh config replaces models and is persisted. The new array has one
        // element, so on a production host the two presets give way to the single server config.
        if (isNewestConfig) {
            RadarConfigModel sanitized = callbacks.sanitize(response.data);
            models = new RadarConfigModel[]{sanitized};
            if (prefs != null) {
                // commit writes synchronously, so the JSON and ETag are stored before the listener
                // runs. Per SharedPreferences, putting a null etag removes that key.
                prefs.edit().putString("LUBAN_RADAR_CONFIG_SP_WHOLE_CONFIG", json).commit();
                prefs.edit().putString("LUBAN_RADAR_CONFIG_SP_ETAG", etag).commit();
            }
            IKLog.i(TAG, String.format(Locale.ENGLISH, "refresh radar the newest config success: [%s] trace=%s, ETag=%s, enable=%s, tcp ping enable=%s, icmp ping enable=%s, http ping enable=%s, traceroute enable=%s",
                    sanitized.dialRadarName,
                    trace,
                    etag,
                    sanitized.enable,
                    sanitized.tcpPingConfigModel != null && sanitized.tcpPingConfigModel.getOpen(),
                    sanitized.icmpPingConfigModel != null && sanitized.icmpPingConfigModel.getOpen(),
                    sanitized.httpPingConfigModel != null && sanitized.httpPingConfigModel.getOpen(),
                    sanitized.traceRouteConfigModel != null && sanitized.traceRouteConfigModel.getOpen()
            ));
        }
        refreshed = true;
        notifyListener(true, isNewestConfig, models);
    }

    public void setListener(RadarConfigCallback l) {
        listener = l;
    }

    /**
     * Does nothing when no listener is set; otherwise it runs on whichever thread called init or
     * applyConfig.
     */
    public final void notifyListener(boolean changed, boolean isNewestConfig, RadarConfigModel[] models) {
        if (listener != null) {
            listener.onConfigLoaded(changed, isNewestConfig, models);
        }
    }

    /**
     * Returns an empty string rather than null for a missing host or a null result from
     * RadarUrlHelper.appendQuery, and fetchConfig treats that as no URL. The atom parameter map
     * goes to appendQuery together with the host.
     */
    public final String buildUrl() {
        String host = this.source.getHost();
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        String url = RadarUrlHelper.appendQuery(host, AtomManager.getInstance().getAtomModel().getParamsMap());
        return url != null ? url : "";
    }
}
