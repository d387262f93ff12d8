/*
 * Keeps one shared refresher that fetches the connection config over HTTP GET and hands the parsed
 * result to the LuBanCommManager stored by startRefresh. startRefresh must run first: it stores
 * the manager, creates the main-looper Handler and hooks app foreground and background changes.
 * After each success or failure, the next run is posted 30 s later. The flags stopped, running and
 * requesting are shared between those paths and the network callbacks. Callers that ask while a
 * request is in flight join the waiting list and get that request's result.
 */
package app.config.refresh;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.api.NetworkCallbackV3;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.luban.comm.adapter.config.ChannelConfig;
import com.wellara.luban.comm.adapter.config.ConnConfigAutoRefresh;
import com.wellara.luban.comm.adapter.network.ConnConfigResponse;
import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV4;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV6;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;

import app.lifecycle.core.state.AppStateListener;
import app.lifecycle.core.state.AppStateMonitor;
import app.net.channel2.ChannelFactoryLoader;
import app.connection.config.ConnConfig;
import app.connection.config.IpManager;
import app.net.model.ConnectionInfo;
import app.serviceinfo.ServiceInfoManager2;
import app.sdk.link.client.conn.core.util.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

public class ConfigRefresher {
    /**
     * Created on the main looper by the first startRefresh and null before that, so a request made
     * earlier schedules no follow-up run.
     */
    public Handler handler;
    /**
     * Start/stop switch: while true, requestConfig fails its callback at once with code 1 and
     * every scheduled run does nothing.
     */
    public volatile boolean stopped = true;                                // 默认停止
    /**
     * Cleared on background and by stopRefresh; refreshIfActive needs both running and not stopped
     * before it sends anything.
     */
    public volatile boolean running;                                       // 默认停止
    /**
     * Set while a request is in flight; a second requestConfig in that window waits for its
     * result.
     */
    public volatile boolean requesting = false;
    /** Callbacks waiting for the request in flight. */
    public final java.util.List<RefreshCallback> waiting = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Copies the list and then removes those entries, so a callback added after the copy stays
     * queued for the next result, unless it equals one that was drained.
     */
    public final java.util.List<RefreshCallback> drainWaiting() {
        java.util.List<RefreshCallback> drained = new ArrayList<>(waiting);
        waiting.removeAll(drained);
        return drained;
    }
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    public static final ConfigRefresher instance = new ConfigRefresher();
    public LuBanCommManager manager;

    public static ConfigRefresher getInstance() {
        return instance;
    }

    /**
     * Target of every delayed post; it passes a null callback, so only callbacks already waiting
     * receive the result.
     */
    public final void refreshIfActive() {
        if (running && !stopped) requestConfig(null);
    }

    /**
     * Removes all pending posts, but a request already in flight still completes and calls
     * manager.refresh; the retry it posts then does nothing because stopped is true.
     */
    public void stopRefresh() {
        IKLog.i("RefreshExecutor", "stopRefreshConfig");
        stopped = true;
        running = false;
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Only the first call creates the Handler and registers the foreground listener; later calls
     * only re-arm the schedule, with a 1 s delay, when not running or previously stopped.
     */
    public void startRefresh(Application context, LuBanCommManager manager, String deviceId) {
        IKLog.i("RefreshExecutor", "startRefreshConfig");

        // Read before stopped is cleared, so the re-arm branch below can tell that this is a
        // restart after stopRefresh.
        boolean wasStopped = stopped;
        stopped = false;
        this.manager = manager;

        if (handler != null) {
            // 已初始化: 未在运行或之前已停止时, 延迟1秒后重新开始刷新
            if (!running || wasStopped) {
                running = true;
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(this::refreshIfActive, 1000);
            }
            return;
        }

        // Reached only on the first call, because later calls return above once handler is set.
        handler = new Handler(Looper.getMainLooper());
        AppStateMonitor.getInstance().addListener(new AppStateListener() {
            @Override
            public void onBackground() {
                handler.removeCallbacks(null);
                // With running false, any post still pending in refreshIfActive does nothing until
                // the app returns to the foreground.
                running = false;
            }

            @Override
            public void onForeground() {
                // Re-arms only on a background-to-foreground change and only when not stopped,
                // waiting 1 s before the request.
                if (!running) {
                    running = true;
                    if (!isStopped()) {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(ConfigRefresher.this::refreshIfActive, 1000);
                    }
                }
            }
        });
        ConnConfigAutoRefresh.register(context);

        running = true;
        // The first start requests at once, while a restart waits 1 s.
        refreshIfActive();
    }

    /**
     * Always replaces hostV6 with a fresh list, so a response without link_ipv6s leaves it empty.
     * An entry with a port that is missing or not a number is skipped with a warning, and one with
     * an empty address is skipped silently.
     */
    public final void fillIpv6Addresses(ConnConfigResponse is, long refreshTimeMills, ConnConfig config) {
        config.hostV6 = new ArrayList<>();

        if (is.link_ipv6s == null) return;
        for (ConnConfigResponse.LinkAddress host : is.link_ipv6s) {
            if (host == null) continue;
            try {
                String address = host.ipv6;
                int port = Integer.parseInt(host.port);
                if (!TextUtils.isEmpty(address)) config.hostV6.add(new ConnSocketAddressV6(address, port, refreshTimeMills));
            } catch (NumberFormatException e) {
                IKLog.w("RefreshExecutor", "find wrong conn address: " + host, new Object[]{});
            }
        }
    }

    /**
     * Form-encodes the value as UTF-8, so "a b" becomes "a+b"; if encoding throws, the error is
     * logged and the input is returned unchanged.
     */
    public final String encodeParam(String param) {
        try {
            param = URLEncoder.encode(param, "UTF-8");
        } catch (Exception e) {
            Logger.error("RefreshExecutor", "paramEncoder Error: " + param, null);
        }
        return param;
    }

    public void requestConfig(RefreshCallback call) {
        if (stopped) {
            if (call != null) {
                call.onFailed(1, "refresh is stop");
            }
            return;
        }
        // A request is in flight: the callback waits for its result.
        if (requesting) {
            if (call != null) waiting.add(call);
            return;
        }
        // The first caller is queued as well, so done delivers to it and to any callers that join
        // before the response.
        if (call != null) waiting.add(call);
        // Fans each result out to every queued callback and empties the queue, so a later request
        // starts with no leftover waiters.
        final RefreshCallback done = new RefreshCallback() {
            @Override
            public void onSuccess(ConnConfig config) {
                for (RefreshCallback waiter : drainWaiting()) waiter.onSuccess(config);
            }

            @Override
            public void onFailed(int code, String msg) {
                for (RefreshCallback waiter : drainWaiting()) waiter.onFailed(code, msg);
            }
        };
        // Drops any pending scheduled run so it cannot start a duplicate request; both response
        // handlers post the next one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        String url = ServiceInfoManager2.getInstance().getString("CONNECT_CONFIG_REFRESH");

        BaseRequest request = new BaseRequest();
        request.reqUrl = buildUrl(url);
        request.reqType = IKNetworkManager.REQ_TYPE.GET;
        // Set just before dispatch; each response handler clears it first, which ends the window
        // in which callers join the waiting list.
        requesting = true;

        NetworkCallbackV3<String> response = new NetworkCallbackV3<String>() {
            @Override
            public void onFailure(int errorCode, String errorMessage, Throwable e) {
                requesting = false;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(ConfigRefresher.this::refreshIfActive, 30 * 1000);
                }

                String message = String.format("IKBaseNetwork errorCode=%s, msg=%s, e=%s", errorCode, errorMessage, e);
                // True when IpManager's cache is empty; only then is the failure reported through
                // fireUserEvent, with timeoutMs and maxSize set to -1.
                if (checkConnected()) {
                    if (manager != null) {
                        ConnectionInfo info = new ConnectionInfo();
                        info.type = errorCode;
                        info.name = message;
                        info.timeoutMs = -1;
                        info.maxSize = -1;
                        manager.fireUserEvent(info);
                    }
                }

                // Codes 1001, 1002 and 1003 pass through unchanged, and any other code reaches
                // callbacks as 1001; for example, errorCode 500 gives onFailed(1001, message).
                if (done != null) {
                    if (errorCode == 1001) {
                        done.onFailed(1001, message);
                    } else if (errorCode == 1002) {
                        done.onFailed(1002, message);
                    } else if (errorCode == 1003) {
                        done.onFailed(1003, message);
                    } else {
                        done.onFailed(1001, message);
                    }
                }
            }

            @Override
            public void onSuccess(String traceId, int code, Headers rsp, String content) {
                requesting = false;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(ConfigRefresher.this::refreshIfActive, 30 * 1000);
                }

                ConnConfigResponse response = ConnConfigResponse.fromJson(content);
                // Counts as a failure when parsing fails or both address lists are null or empty;
                // a response with only IPv6 addresses still succeeds.
                if (response == null || (response.single_ips == null || response.single_ips.isEmpty()) && (response.link_ipv6s == null || response.link_ipv6s.isEmpty())) {
                    int errorCode = response == null ? -1 : response.dm_error;
                    String errorMsg = response == null ? "parse failed" : response.error_msg;
                    if (checkConnected()) {
                        String message = String.format("traceId=%s, code=%s, dm_error=%s, error_msg=%s ", traceId, code, errorCode, errorMsg);
                        if (manager != null) {
                            ConnectionInfo info = new ConnectionInfo();
                            // A non-zero dm_error or an HTTP code other than 200 is tagged -1 here
                            // and gives 1002 to callbacks. Otherwise it is 1003: for example, code
                            // 200 with dm_error 0 and empty lists, or code 200 with an unparsable
                            // body.
                            info.type = (response != null && response.dm_error != 0 || code != 200) ? -1 : 1003;
                            info.name = message;
                            // timeoutMs carries the HTTP status and maxSize the dm_error, which is
                            // -1 when parsing failed.
                            info.timeoutMs = code;
                            info.maxSize = errorCode;
                            manager.fireUserEvent(info);
                        }
                    }
                    if (done != null) {
                        if (response != null && response.dm_error != 0 || code != 200) {
                            done.onFailed(1002, String.format("traceId=%s, code=%s, dm_error=%s, error_msg=%s", traceId, code, errorCode, errorMsg));
                        } else {
                            done.onFailed(1003, String.format("single_ips=null or empty, traceId=%s, error_msg=%s", traceId, errorMsg));
                        }
                    }
                } else {
                    // The manager receives the config before the waiting callbacks are told of the
                    // success.
                    ConnConfig config = buildTimeConfig(response);
                    if (manager != null) {
                        manager.refresh(config);
                    }
                    if (done != null) {
                        done.onSuccess(config);
                    }
                }
            }
        };
        try {
            IKNetworkManager.getInstance().getAsyncHttp(request, response);
        } catch (IllegalArgumentException e) {
            // No usable config URL yet (service info not loaded): a failed request like any other.
            response.onFailure(1001, "bad config url: " + request.reqUrl, e);
        }
    }

    /**
     * Returns whether IpManager's cache is empty; the failure handlers report through
     * fireUserEvent only when it is.
     */
    public final boolean checkConnected() {
        return IpManager.isCacheEmpty();
    }

    /**
     * Copies the timeout and session fields straight across, then builds the address and channel
     * lists; every address gets the same refresh timestamp.
     */
    public final ConnConfig buildTimeConfig(ConnConfigResponse is) {
        long refreshTimeMills = System.currentTimeMillis();

        ConnConfig config = new ConnConfig();
        config.connectTimeout = is.connect_timeout;
        config.handshakeTimeout = is.handshake_timeout;
        config.loginTimeout = is.login_timeout;
        config.heartbeatInterval = is.heartbeat_interval;
        config.subscribeTimeout = is.subscribe_timeout;
        config.backupConnectTimeout = is.backup_connect_timeout;
        config.backupReadTimeout = is.backup_read_timeout;
        config.singleBackupUri = is.single_backup_uri;
        config.linkSession = is.link_session;
        config.qosMsgCacheTimeout = is.qos_cache_timeout;
        config.qosMsgAckInterval = is.qos_ack_interval;

        fillSingleIps(is, refreshTimeMills, config);
        fillIpv6Addresses(is, refreshTimeMills, config);
        fillChannelConfigs(is, config);

        Logger.log("RefreshExecutor", "TimeConfig = " + config);
        return config;
    }

    /**
     * Only channels known to ChannelFactoryLoader are kept; configs for other names, and null
     * configs, are dropped.
     */
    public final void fillChannelConfigs(ConnConfigResponse is, ConnConfig config) {
        Set<String> installedChannels = ChannelFactoryLoader.getNames();
        config.channelConfigs = new ArrayList<>();
        for (String channel : installedChannels) {
            // Empty channel names are skipped before the lookup.
            if (TextUtils.isEmpty(channel)) continue;

            ChannelConfig channelConfig = is.getChannelConfig(channel);
            if (channelConfig != null) config.channelConfigs.add(channelConfig);
        }
    }

    public final void fillSingleIps(ConnConfigResponse is, long refreshTimeMills, ConnConfig config) {
        config.hostV4 = new ArrayList<>();
        if (is.single_ips == null) return;

        for (String combineAddress : is.single_ips) {
            if (TextUtils.isEmpty(combineAddress)) continue;
            String[] hosts = combineAddress.split(":");
            if (hosts.length != 2) continue;
            try {
                String addr = hosts[0];
                int port = Integer.parseInt(hosts[1]);
                config.hostV4.add(new ConnSocketAddressV4(addr, port, refreshTimeMills));
            } catch (NumberFormatException e) {
                IKLog.w("RefreshExecutor", "find wrong conn address: " + combineAddress, new Object[]{});
            }
        }
    }

    /**
     * Appends "?" and then key=encodedValue& for each parameter, and the final deleteCharAt
     * removes the trailing '&'. With an empty map it removes the '?' instead. For example, {a: "x
     * y"} gives url?a=x+y.
     */
    public final String buildUrl(String url) {
        Map<String, String> map = AtomManager.getInstance().getAtomModel().getParamsMap();
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append("?");

        for (Map.Entry<String, String> entry : map.entrySet()) {
            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(encodeParam(entry.getValue()));
            stringBuilder.append("&");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }
}
