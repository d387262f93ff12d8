/*
 * Stores the service info JSON for one base URL in two string entries of the same preferences
 * file. The main entry defaults to an asset file whose name comes from the base URL, and the
 * backup entry holds a JSON set of servers. The constructor and the asset reads both get the
 * context through ServiceInfoManager2.getAppContext, so the manager has to be initialised first.
 * getServiceInfo reads the main entry and falls back to the asset file when the stored model is
 * not valid. saveServiceInfo writes only valid models and reads them back to confirm.
 * readAssetFile and readStream report a failure and then return an empty string.
 */
package app.serviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.serviceinfo.model.ServerModel;
import com.quavatro.ingkee.serviceinfo.model.ServiceInfoModel;

import app.json.JsonUtil;
import app.storage.prefs.StringPrefs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ServiceInfoStore {

    /**
     * Name of the bundled asset file for this base URL; its content is both the default value of
     * mainStore and the fallback in getServiceInfo.
     */
    public final String defaultFile;
    public final StringPrefs.Entry mainStore;
    /**
     * Holds a JSON set of ServerModel, or "" when none has been saved.
     */
    public final StringPrefs.Entry backupStore;

    /**
     * 构造函数
     *
     * @param baseUrl 接口域名
     */
    public ServiceInfoStore(String baseUrl) {
        Context context = ServiceInfoManager2.getInstance().getAppContext();

        this.defaultFile = UrlUtils.toCacheFileName(baseUrl);
        final String key = UrlUtils.toCacheKey(baseUrl);
        // The backup entry uses the main key plus a suffix, so for a key "k" it is "k_diff_key" in
        // the same preferences file.
        final String backup_key = key + "_diff_key";

        //region Check precondition
        Checks.requirePrecondition(context != null, "Service info manager need initialize first.");
        Checks.requirePrecondition(!TextUtils.isEmpty(defaultFile), "Can't get default file!");
        Checks.requirePrecondition(!TextUtils.isEmpty(key), "Storage key is empty!");
        // Both lambdas are passed unevaluated, and the asset content appears in the message only
        // in debug mode.
        Checks.checkPrecondition(() -> ServiceInfoModel.isValid(ServiceInfoModel.fromJson(readAssetFile(defaultFile))),
                () -> ServiceInfoManager2.getInstance().isDebug() ?
                        "Assert file has no service info \t  file content is -> " + readAssetFile(defaultFile) :
                        "Assert file has no service info");
        //endregion

        //region SharedPreference store
        if (context != null) {
            // The preferences file is named after the key and opened in private mode, and both
            // entries share it.
            SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            // The asset file is read once here, and its content becomes the value returned while
            // nothing has been stored yet.
            mainStore = StringPrefs.create(sharedPreferences, key, readAssetFile(defaultFile));
            backupStore = StringPrefs.create(sharedPreferences, backup_key, "");
        } else {
            // This branch runs only when the context is null and the earlier check did not end
            // construction, so the entries are created without a SharedPreferences.
            mainStore = StringPrefs.create(key, readAssetFile(defaultFile));
            backupStore = StringPrefs.create(backup_key, "");
        }
        //endregion
    }

    public static ServiceInfoStore create(String baseUrl) {
        return new ServiceInfoStore(baseUrl);
    }

    /**
     * Returns null, not an empty set, when nothing has been backed up.
     */
    public Set<ServerModel> getBackupServers() {
        String json = backupStore.get();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The parameterized type keeps the ServerModel element type, which erasure would otherwise
        // lose, so the parsed set holds ServerModel objects.
        Type type = TypeToken.getParameterized(HashSet.class, ServerModel.class).getType();
        //noinspection unchecked
        return (Set<ServerModel>) JsonUtil.fromJson(json, type);
    }

    public ServiceInfoModel getServiceInfo() {
        String infoJson = mainStore.get();
        ServiceInfoModel info = ServiceInfoModel.fromJson(infoJson);

        //如果保存在本地的数据不合法，读取assert写死数据
        if (!ServiceInfoModel.isValid(info)) {
            // The invalid stored value is not overwritten here, so the asset is read again on
            // every call until a valid model is saved.
            infoJson = readAssetFile(defaultFile);
            info = ServiceInfoModel.fromJson(infoJson);
        }

        //断言，必须要拿到数据
        //这个异常的出现有可能是意味着—— assert写死的文件和BaseUrl不匹配
        Checks.checkPostcondition(!TextUtils.isEmpty(infoJson), "Can't find a valid json from sp or assert file!");
        //断言，必须保证有合法数据 0_0 同理 assert 文件和base_url不匹配的可能
        Checks.requirePostcondition(ServiceInfoModel.isValid(info), () -> {
            String sp_data = mainStore.get();
            String backup_data = readAssetFile(defaultFile);

            ServiceInfoModel sp_model = ServiceInfoModel.fromJson(sp_data);
            ServiceInfoModel backup_model = ServiceInfoModel.fromJson(backup_data);

            // Counts as 0 when the model, its data or its servers list is null.
            int sp_size = sp_model == null || sp_model.data == null || sp_model.data.servers == null ? 0 : sp_model.data.servers.size();
            int backup_size = backup_model == null || backup_model.data == null || backup_model.data.servers == null ? 0 : backup_model.data.servers.size();

            StringBuilder message = new StringBuilder();

            message.append(String.format(Locale.US,
                    "Got an invalid service info model !! parse failed or empty data otherwise assert file is not matched with baseUrl ???? check them please !!!" +
                            " \t k-v size from sp: %d;  k-v size from backup file: %d", sp_size, backup_size));

            if (ServiceInfoManager2.getInstance().isDebug()) {
                message.append("\n\n ").append("sp content -> ").append(sp_data);
                message.append("\n\n ").append("assert file content  d-> ").append(backup_data);
            }

            return message.toString();
        });

        return info;
    }

    public boolean saveServiceInfo(ServiceInfoModel serviceInfo) {
        boolean ok = ServiceInfoModel.isValid(serviceInfo);
        // The flag is still checked after the precondition, so an invalid model is never written
        // even if the check returns.
        Checks.requirePrecondition(ok, "Invalid model can't be write into main store!!");
        if (ok) {
            String json = serviceInfo.toJson();
            // An empty serialisation is rejected without touching the store.
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            mainStore.put(json);
            // Reads the value back and compares it with the JSON that was just written, to catch a
            // write that did not persist as given.
            Checks.checkPostconditionFormat(() -> json.equals(mainStore.get()), "Write to disk error, content is modified !!! this is not same with origin data!!!");
            return true;
        } else {
            return false;
        }
    }

    public static String readAssetFile(String filename) {
        Context context = ServiceInfoManager2.getInstance().getAppContext();
        Checks.requirePrecondition(context != null, "init service info manager first.");

        // Guard for the case where the precondition check returns instead of stopping the call.
        if (context == null) {
            return "";
        }

        AssetManager asset = context.getAssets();
        if (asset != null) {
            try {
                // Any exception from open, such as a missing asset, is caught below and ends in an
                // empty string.
                return readStream(asset.open(filename));
            } catch (Exception e) {
                Checks.checkPostcondition(false,
                        "read assert file failed. Caused by " + e.getClass() + " -> " + e.getCause());
                e.printStackTrace();
            }
        } else {
            Checks.checkPostcondition(false,
                    "read assert file failed. Caused by can't get assertManager.");
        }
        return "";
    }

    public boolean saveBackupServers(Set<ServerModel> serviceInfos) {
        // Null or empty input returns false and leaves the existing backup unchanged.
        if (serviceInfos == null || serviceInfos.isEmpty()) {
            return false;
        }
        // Copying into a HashSet makes the stored JSON match the HashSet type that
        // getBackupServers parses.
        String json = JsonUtil.toJson(new HashSet<>(serviceInfos));
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        backupStore.put(json);
        return true;
    }

    public static String readStream(InputStream is) {
        // try-with-resources closes the reader, and with it the stream, on both success and
        // failure; the reader decodes with the platform default charset.
        try (Reader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[1024];
            // Reads in chunks of up to 1024 chars until read returns -1; 2500 chars, for example,
            // arrive as 1024, 1024 and 452.
            for (int n; (n = reader.read(buffer)) != -1; ) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        } catch (Exception e) {
            Checks.checkPostcondition(false,
                    "Read Input Stream Error! Caused by " + e.getClass() + " -> " + e.getCause());
            e.printStackTrace();
            return "";
        }
    }
}
