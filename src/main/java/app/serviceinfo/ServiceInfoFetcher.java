/*
 * Downloads the service-info model over HTTP on a worker thread and reports the outcome through
 * FetchCallback. fetch first queries the URL stored under SERVICE_INFO_V2. If that address differs
 * from the default endpoint and yields neither the caller's md5 nor a valid model, fetch asks the
 * default endpoint. A reply whose md5 equals the caller's is reported as no newer version, any
 * other valid model as newer, and everything else as failure. Each request is a GET whose query
 * carries the shared parameter map plus md5 and use_type.
 */
package app.serviceinfo;

import android.text.TextUtils;

import app.kit.base.concurrent.executor.pool.LooperHolder;
import app.kit.base.concurrent.executor.pool.WorkerExecutor;

import com.wellara.core.network.IKNetworkManager;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.serviceinfo.model.ServiceInfoModel;

import java.net.URLEncoder;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ServiceInfoFetcher {

    public final String baseUrl;

    public ServiceInfoFetcher(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Turns a plain base URL into the full service-info endpoint, while the constructor takes an
     * endpoint unchanged.
     */
    public static ServiceInfoFetcher forBaseUrl(String url) {
        url = UrlUtils.toServiceInfoUrl(url);
        return new ServiceInfoFetcher(url);
    }

    public final HttpUrl buildRequestUrl(String url, String md5) throws Exception {
        Map<String, String> params = AtomManager.getInstance().getAtom().getParamsMap();
        // md5 and use_type are written into the returned map, overriding any entries with the same
        // names.
        params.put("md5", md5);
        params.put("use_type", "3");

        HttpUrl httpUrl = HttpUrl.parse(url);
        // An unparseable URL raises an exception, which fetchFromServer catches and turns into a
        // null result.
        if (httpUrl == null) {
            throw new Exception("can't parse url: " + url);
        }

        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (String key : params.keySet()) {
            if (TextUtils.isEmpty(key)) continue;
            String v = params.get(key);
            if (v == null) continue;
            // Values are URL-encoded as UTF-8 here and added as already encoded, so OkHttp does
            // not encode them a second time. Entries with empty keys or null values are skipped.
            builder.addEncodedQueryParameter(key, URLEncoder.encode(v, "UTF-8"));
        }
        return builder.build();
    }

    public void fetch(String md5, FetchCallback callback) {
        // Work runs on the LooperHolder pool, so callbacks arrive on a worker thread. Without a
        // pool, the failure is reported synchronously on the calling thread.
        WorkerExecutor pool = LooperHolder.executorRef.get();
        if (pool == null) {
            callback.onFailed("Can't get thread pool");
            return;
        }
        pool.submit(() -> {
            String thisKey = readCachedVersion();
            String baseUrl = getBaseUrl();

            //加载thisUrl请求结果.
            ServiceInfoModel result = fetchFromServer(thisKey, md5);
            // The md5 match is tested before isValid, so a reply that only confirms the current
            // version counts as success even if isValid would reject it.
            if (result != null && result.data != null && md5.equals(result.data.md5)) {
                callback.onFetched(result, false);
                return;
            }
            if (ServiceInfoModel.isValid(result)) {
                callback.onFetched(result, true);
                return;
            }

            //thisKey 与默认请求地址不同时, 再用默认地址兜底.
            if (!thisKey.equals(baseUrl)) {
                // Reached only when the stored address differs from the default endpoint, so the
                // same URL is not queried twice.
                result = fetchFromServer(baseUrl, md5);
                if (result != null && result.data != null && md5.equals(result.data.md5)) {
                    callback.onFetched(result, false);
                    return;
                }
                if (ServiceInfoModel.isValid(result)) {
                    callback.onFetched(result, true);
                    return;
                }
            }

            callback.onFailed("fetch failed, no valid data.");
        });
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final Request buildRequest(String url, String md5) throws Exception {
        Request.Builder builder = new Request.Builder();
        builder.get();

        HttpUrl httpUrl = buildRequestUrl(url, md5);
        builder.url(httpUrl);
        return builder.build();
    }

    /**
     * Returns null on every failure: no client, an unsuccessful status, no body, or any exception
     * while building, sending or parsing.
     */
    public final ServiceInfoModel fetchFromServer(String url, String md5) {
        OkHttpClient client = IKNetworkManager.getInstance().getClient();
        if (client == null) {
            Checks.logInvariantError(
                    "ServiceInfoFetcher",
                    "Got null client from ikbasenetwork, ikbasenetwork is initialized?"
            );
            return null;
        }
        // try-with-resources closes the Response on every return path.
        try (
                Response response = client.newCall(buildRequest(url, md5)).execute()
        ) {
            if (!response.isSuccessful()) {
                Checks.warnIf(false,
                        "fetch service info from server failed: " +
                                " network request failed."
                );
                return null;
            }
            ResponseBody body = response.body();
            if (body == null) {
                Checks.warnIf(false,
                        "fetch service info from server failed: " +
                                " no response body."
                );
                return null;
            }
            return ServiceInfoModel.fromJson(body.string());
        } catch (Exception e) {
            Checks.warnIf(false,
                    "fetch service info from server failed: " +
                            " " + e.getClass().getSimpleName() + " -> " + e.getCause()
            );
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the value stored under SERVICE_INFO_V2 in ServiceInfoManager2, which fetch queries
     * first.
     */
    public final String readCachedVersion() {
        return ServiceInfoManager2.getInstance().getString("SERVICE_INFO_V2");
    }

    public interface FetchCallback {
        void onFetched(ServiceInfoModel modelOrNull, boolean hasNewerVersion);

        void onFailed(String msg);
    }
}
