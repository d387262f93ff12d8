/*
 * Keeps an in-memory map from business key to service URL, filled first from a local store and
 * then updated from the server. create builds the store and fetcher for one base URL and loads
 * stored data right away. refresh sends the stored model's md5 to the fetcher. When the server
 * reports newer data, the map is merged with the new entries and the model is written to disk,
 * together with the servers the new data dropped. Stored backups are loaded before the main model,
 * so keys dropped by the server still resolve. This class only adds or overwrites keys and never
 * removes them.
 */
package app.serviceinfo;

import android.net.Uri;
import android.text.TextUtils;

import app.serviceinfo.scheduler.Fetcher;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.serviceinfo.model.ServerModel;
import com.quavatro.ingkee.serviceinfo.model.ServiceInfoModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ServiceInfo 服务地址的 K-V 内存缓存, 从存储加载并与服务器同步.
 */
public class ServiceInfoCache {
    /**
     * A concurrent map, because refresh callbacks write to it on a worker thread while getUrl may
     * read it from other threads.
     */
    public final ConcurrentHashMap<String, String> urlMap = new ConcurrentHashMap<>();

    public final ServiceInfoFetcher fetcher;
    public final ServiceInfoStore storage;
    public final String baseUrl;

    public ServiceInfoCache(ServiceInfoStore storage, ServiceInfoFetcher fetcher, String baseUrl) {
        this.storage = storage;
        this.fetcher = fetcher;
        this.baseUrl = baseUrl;
    }

    /**
     * Loads stored data synchronously before returning, so getUrl works right after creation
     * without waiting for a network refresh.
     */
    public static ServiceInfoCache create(String baseUrl) {
        ServiceInfoStore storage = ServiceInfoStore.create(baseUrl);
        ServiceInfoFetcher fetcher = ServiceInfoFetcher.forBaseUrl(baseUrl);
        ServiceInfoCache _this = new ServiceInfoCache(storage, fetcher, baseUrl);
        _this.loadFromStorage();//立即加载存储数据.

        return _this;
    }

    public void refresh(Fetcher.FetchCallback callback) {
        // The stored model's md5 tells the server which version this client holds. A reply
        // carrying the same md5 arrives as hasNewerVersion false.
        String currentMd5 = currentMd5();
        fetcher.fetch(currentMd5, new ServiceInfoFetcher.FetchCallback() {
            @Override
            public void onFetched(ServiceInfoModel model, boolean hasNewerVersion) {
                // The map and the disk already hold the server's version, so success is reported
                // without touching them.
                if (!hasNewerVersion) {
                    IKLog.i("ServiceInfo", "Service info update successfully, no new data.");
                    if (callback != null)
                        callback.onSuccess();
                    return;
                }

                String json = model.toJson();
                Checks.requirePrecondition(!TextUtils.isEmpty(json),
                        "Empty service info data from server"
                );
                // The map is merged before the disk write, so the new URLs are readable even when
                // the write fails.
                applyKvUpdate(model);
                flushToDisk(model);

                // Re-reads the stored model and compares its JSON with the fetched JSON, to
                // confirm that flushToDisk persisted exactly this model.
                Checks.checkPostconditionFormat(
                        () -> {
                            ServiceInfoModel model1 = ServiceInfoCache.this.storage.getServiceInfo();
                            String json2 = model1 == null ? "" : model1.toJson();
                            return json.equals(json2);
                        },
                        "Empty service info data from server"
                );
                IKLog.i("ServiceInfo",
                        "Service info update successfully! current k-v size is " + urlMap.size()
                );
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onFailed(String msg) {
                IKLog.w("ServiceInfo", "Service info update failed.");
                if (callback != null)
                    callback.onFailure(msg);
            }
        });
    }

    /**
     * 获取正式的URL
     */
    public String getUrl(String bizKey) {
        // A missing or empty entry is flagged but not fatal in release mode. resolveUrl then turns
        // a null into an empty string.
        String url = urlMap.get(bizKey);
        Checks.checkPostcondition(!TextUtils.isEmpty(url),
                " Find an empty url !!!!!!  ---->>  key: " + bizKey
        );
        return resolveUrl(url);
    }

    /**
     * Joins a relative URL to baseUrl with exactly one slash between them. Values starting with
     * http, and any value when baseUrl is empty, are returned unchanged. For example, a base
     * without a trailing slash plus v1/x or /v1/x both give base/v1/x, and base/ plus /v1/x drops
     * one slash to give base/v1/x. The four slash cases exclude each other, so only one join is
     * applied.
     */
    public final String resolveUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            if (!TextUtils.isEmpty(baseUrl)) {
                boolean baseUrlEndWithSlash = baseUrl.endsWith("/");
                boolean urlStartWithSlash = url.startsWith("/");
                if (baseUrlEndWithSlash && !urlStartWithSlash) {
                    url = baseUrl + url;
                } else if (!baseUrlEndWithSlash && urlStartWithSlash) {
                    url = baseUrl + url;
                }
                if (!baseUrlEndWithSlash && !urlStartWithSlash) {
                    url = baseUrl + "/" + url;
                }
                if (baseUrlEndWithSlash && urlStartWithSlash) {
                    url = baseUrl.substring(0, baseUrl.length() - 1) + url;
                }
            }
        }
        return url == null ? "" : url;
    }

    /**
     * Merges rather than replaces: keys missing from the new model keep their old URLs.
     */
    public final void applyKvUpdate(ServiceInfoModel model) {
        if (model == null) return;

        if (ServiceInfoModel.isValid(model)) {
            HashMap<String, String> temp = buildUrlMap(model);
            this.urlMap.putAll(temp);
        } else {
            Checks.logInvariantError("ServiceInfoContent", "model is invalid, can't update K-V Cache incrementally");
        }
    }

    /**
     * Writes two things in order. First come the servers the new model lacks compared with the
     * stored model and earlier backups; then comes the new model itself.
     */
    public final void flushToDisk(ServiceInfoModel model) {
        if (ServiceInfoModel.isValid(model)) {
            // Locking the store keeps the read of the old model, the backup write and the main
            // write together for concurrent flushes through this cache.
            synchronized (this.storage) {
                Set<ServerModel> newBackupServers = diffServers(this.storage.getServiceInfo(), model);
                boolean diff = this.storage.saveBackupServers(newBackupServers);

                // The main model is saved only after the backup set, because diffServers above had
                // to read the previously stored model.
                boolean main = this.storage.saveServiceInfo(model);
                Checks.checkPostcondition(diff, "flush to disk failed! writeDiffSuccessful = false");
                Checks.checkPostcondition(main, "flush to disk failed! writeMainSuccessful = false");
            }
        } else {
            Checks.logError("ServiceInfoContent", "model is invalid, can't flush to Disk");
        }
    }

    /**
     * Reads the md5 of the stored model. An empty value is flagged, but it is still returned and
     * sent to the server by refresh.
     */
    public String currentMd5() {
        String md5 = ServiceInfoModel.getMd5(this.storage.getServiceInfo());
        Checks.checkPostcondition(!TextUtils.isEmpty(md5), "Can't get md5 or got an empty md5!");
        return md5;
    }

    /**
     * Skips null entries and any entry with an empty key or URL. A later entry overwrites an
     * earlier one with the same key.
     */
    public final void putServerUrls(Collection<ServerModel> list) {
        if (list == null) return;
        for (ServerModel model : list) {
            if (model == null)
                continue;
            String key = model.key;
            String url = model.url;
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) continue;
            this.urlMap.put(key, url);
        }
    }

    public final void loadFromStorage() {
        ServiceInfoModel model = this.storage.getServiceInfo();
        Set<ServerModel> list = this.storage.getBackupServers();

        Checks.checkPostcondition(model != null, "Can't get service info model from storage.");
        // Backup servers go in first and the main model second, so a key present in both ends up
        // with the main model's URL.
        putServerUrls(list);
        applyKvUpdate(model);

        // An empty map after loading, for example when nothing is stored, is flagged as a
        // post-condition failure.
        Checks.checkPostcondition(this.urlMap.size() != 0, "updateKVCache failed! no data exits!");
    }

    /**
     * Builds a fresh map from the model's server list, with keys and URLs trimmed. An entry with
     * an empty key or URL is left out and flagged. An unparseable URL or a duplicate key is
     * flagged but still stored, and the later duplicate wins.
     */
    public final HashMap<String, String> buildUrlMap(ServiceInfoModel data) {
        HashMap<String, String> tempMap = new HashMap<>();

        if (data
                == null
                || data.data == null
                || data.data.servers == null
                || data.data.servers.size() == 0
        ) {
            return tempMap;
        }

        List<ServerModel> list = data.data.servers;
        for (ServerModel server : list) {
            if (server == null) continue;
            String key = (server.key == null ? "" : server.key).trim();
            String url = (server.url == null ? "" : server.url).trim();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(url)) {
                //校验服务器的url是否四肢健全！
                String formatUrl = "";
                try {
                    // Resolution here serves only the host and path check. The map keeps the
                    // unresolved URL, and getUrl resolves it on every read.
                    formatUrl = resolveUrl(url);
                    Uri uri = Uri.parse(formatUrl);
                    String host = uri.getHost();
                    String path = uri.getPath();
                    Checks.checkPostcondition(host != null && path != null, "");
                } catch (Throwable throwable) {
                    Checks.checkPostcondition(false,
                            "find a invalid format url: originValue -> " + url
                                    + "  formatUrl -> " + formatUrl
                    );
                }
                // Both lambdas run before the put below, so the message shows the earlier value
                // stored under the duplicate key.
                Checks.checkInvariant(
                        () -> !tempMap.containsKey(key),
                        () -> "Find a repetitive key! \t last K-V: "
                                + key + "->" + tempMap.get(key) + "\tconflict K-V: " + key + "->" + url
                );
                tempMap.put(key, url);
            } else {
                Checks.requireInvariant(false, "find a broken key-url: " + key + " - " + url);
            }
        }
        return tempMap;
    }

    /**
     * @return 相比于旧数据(及已备份的数据), 新数据中被移除的ServerModel的副本.
     */
    public Set<ServerModel> diffServers(ServiceInfoModel oldModel, ServiceInfoModel newModel) {
        List<ServerModel> oldList = null;
        if (oldModel != null && oldModel.data != null) {
            oldList = oldModel.data.servers;
        }
        List<ServerModel> newList = null;
        if (newModel.data != null) {
            newList = newModel.data.servers;
        }

        Set<ServerModel> result = new HashSet<>();
        // With no old servers nothing can have been dropped, so stored backups are not consulted.
        if (oldList == null || oldList.isEmpty()) return result;
        // When the new model lists no servers, every old server counts as dropped. Earlier backups
        // are not added in this case.
        if (newList == null || newList.isEmpty()) {
            for (ServerModel model : oldList) {
                if (model == null) continue;
                result.add(model.clone());
            }
            return result;
        }

        //过程: (old+backup) - new
        HashSet<ServerModel> oldSet = new HashSet<>(oldList);
        // Earlier backups join the old set, so a server dropped in a previous update stays backed
        // up while the new list still lacks it.
        Set<ServerModel> existServers = this.storage.getBackupServers();
        if (existServers != null) {
            if (existServers.size() > 0)
                oldSet.addAll(existServers);
        }

        HashSet<ServerModel> newSet = new HashSet<>(newList);
        // Membership uses ServerModel's equals and hashCode, and each kept entry is added as
        // m.clone().
        for (ServerModel m : oldSet) {
            if (m == null) continue;
            if (!newSet.contains(m)) {
                result.add(m.clone());
            }
        }

        return result;
    }
}
