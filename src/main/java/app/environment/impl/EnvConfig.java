/*
 * Holds the settings for each environment, keyed by environment name: service-info base URLs,
 * tokens and extra config maps. It also holds the default environment and the persisted
 * ("history") choice. create reads the saved choice from the "ikenv_config" preferences, and the
 * default and URLs from the meta-data Bundle. Tokens and extra configs come from ConfigStore, with
 * meta-data as the fallback. validate then fails fast with an Error on a missing URL or an unknown
 * name. The current environment resolves to the explicit currentEnv first, then history, then
 * default. saveEnv and reset update both the preference file and these fields.
 */
package app.environment.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.ingkee.ikenv.environment.IKEnvironment;

import app.environment.util.ConfigStore;
import app.environment.util.EnvLog;
import app.environment.util.MetaDataLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EnvConfig {
    public final static String qaEnvName = IKEnvironment.QA.getName();
    public final static String betaEnvName = IKEnvironment.Beta.getName();
    public final static String productionEnvName = IKEnvironment.Production.getName();
    /**
     * Each key is "ikenv_" plus the environment name. create uses it to read that environment's
     * service-info URL from meta-data.
     */
    public final static String qaConfigKey = "ikenv_" + qaEnvName;
    public final static String productionConfigKey = "ikenv_" + productionEnvName;
    public final static String betaConfigKey = "ikenv_" + betaEnvName;

    public final String defaultEnvName;    //默认环境
    /**
     * volatile so that writes from saveEnv or reset on one thread are visible to getters on
     * another.
     */
    public volatile String historyEnvName; //当前环境(如果与默认环境不同则表示进行过环境切换)
    public volatile IKEnvironment currentEnv;

    public final HashMap<String, String> serviceInfoUrls;
    public final HashMap<String, String> tokens;
    public final HashMap<String, Map<String, Object>> envConfigs;


    public EnvConfig(String defaultEnvName,
                      String historyEnvName,
                      HashMap<String, String> serviceInfoUrls,
                      HashMap<String, String> tokens,
                      HashMap<String, Map<String, Object>> envConfigs) {
        this.defaultEnvName = defaultEnvName;
        this.historyEnvName = historyEnvName;
        this.serviceInfoUrls = serviceInfoUrls;
        this.tokens = tokens;
        this.envConfigs = envConfigs;
        // currentEnv is still null here, so getCurrentEnv falls through to the history environment
        // if one was saved, otherwise the default, and that result is pinned.
        this.currentEnv = getCurrentEnv();
    }

    /**
     * The key "ikenv_<env>_config" holds a comma-separated list of names. ConfigStore is read
     * first, and meta-data is used when that is empty. Each value is then read from
     * "ikenv_<env>_<name>". For example, " host, port ,," for qa looks up ikenv_qa_host and
     * ikenv_qa_port. Returns an empty map, never null, when nothing is configured.
     */
    public static Map<String, Object> loadEnvConfig(Context context, String env) {
        Map<String, Object> result = new HashMap<>();
        String key = String.format("ikenv_%s_config", env);
        String configNames = ConfigStore.getString(context, key);
        if (TextUtils.isEmpty(configNames)) {
            configNames = (String) MetaDataLoader.getMetaData(context).get(key);
        }

        if (TextUtils.isEmpty(configNames)) {
            return result;
        }

        String[] configArray = configNames.split(",");
        if (configArray.length > 0) {
            for (String name : configArray) {
                // Blank entries such as ",," between commas trim to empty and are skipped.
                if (name != null) {
                    name = name.trim();
                    if (!TextUtils.isEmpty(name)) {
                        Object value = ConfigStore.getValue(context, String.format("ikenv_%s_%s", env, name));
                        // A listed name with no stored value is logged and left out, not stored as
                        // null.
                        if (value == null) {
                            EnvLog.info("IKEnvironmentConfig", String.format("Can't find config of %s env, whose name is %s", env, name));
                            continue;
                        }
                        result.put(name, value);
                    }
                }
            }
        }
        return result;
    }

    public static EnvConfig create(Context context) {
        SharedPreferences pref = context.getSharedPreferences("ikenv_config", Context.MODE_PRIVATE);
        Bundle metaData = MetaDataLoader.getMetaData(context);

        // Stays null when no environment has ever been saved.
        String historyEnv = null;
        if (pref != null) {
            historyEnv = pref.getString("current_env", null);
        }

        String defaultEnv = (String) metaData.get("ikenv_default");

        String qaServiceInfo = (String) metaData.get(qaConfigKey);
        String qaToken = loadToken(context, qaEnvName);

        String productionServiceInfo = (String) metaData.get(productionConfigKey);
        String productionToken = loadToken(context, productionEnvName);

        String betaServiceInfo = (String) metaData.get(betaConfigKey);
        String betaToken = loadToken(context, betaEnvName);

        HashMap<String, String> serviceInfoMap = new HashMap<>();
        serviceInfoMap.put(qaEnvName, qaServiceInfo);
        serviceInfoMap.put(productionEnvName, productionServiceInfo);
        serviceInfoMap.put(betaEnvName, betaServiceInfo);

        HashMap<String, String> tokenMap = new HashMap<>();
        tokenMap.put(qaEnvName, qaToken);
        tokenMap.put(productionEnvName, productionToken);
        tokenMap.put(betaEnvName, betaToken);

        HashMap<String, Map<String, Object>> otherConfig = new HashMap<>();
        otherConfig.put(qaEnvName, loadEnvConfig(context, qaEnvName));
        otherConfig.put(productionEnvName, loadEnvConfig(context, productionEnvName));
        otherConfig.put(betaEnvName, loadEnvConfig(context, betaEnvName));

        // Construction resolves currentEnv before validation, and validate throws Error, not
        // returning false, if the data is inconsistent.
        EnvConfig envConfig = new EnvConfig(defaultEnv, historyEnv, serviceInfoMap, tokenMap, otherConfig);
        envConfig.validate();
        return envConfig;
    }

    public Map<String, Object> getEnvConfig() {
        String currentEnv = getCurrentEnv().getName();
        return envConfigs.get(currentEnv);
    }

    public String getToken() {
        String currentEnv  = getCurrentEnv().getName();
        return tokens.get(currentEnv);
    }

    /**
     * Throws Error instead of returning null when the current environment has no URL.
     */
    public String getCurrentServiceInfoUrl() {
        String url = getServiceInfoUrl(getCurrentEnv());
        if (url == null) {
            throw new Error("未能找到当前环境对应的ServiceInfo基地址");
        }
        return url;
    }

    public IKEnvironment getDefaultEnv() {
        return IKEnvironment.get(defaultEnvName);
    }

    public IKEnvironment getHistoryEnv() {
        return (historyEnvName != null) ? IKEnvironment.get(historyEnvName) : null;
    }

    /**
     * Every supported name must have a non-empty entry in serviceInfoUrls. create fills only the
     * QA, Beta and Production names, so any other supported name fails here. The default must be
     * supported, and so must the history name when present.
     */
    public final void validate() {
        Set<String> supportEnvList = IKEnvironment.getSupportedEnv();
        for (String env : supportEnvList) {
            if (TextUtils.isEmpty(env)) {
                throw new Error("发现存在名称为空或null的环境");
            }

            if (!serviceInfoUrls.containsKey(env)) {
                throw new Error(String.format("未配置 %s 环境的ServiceInfo基地址!!", env));
            }

            if (TextUtils.isEmpty(serviceInfoUrls.get(env))) {
                throw new Error(String.format("%s环境的ServiceInfo基地址不能配置为空!!", env));
            }
        }

        if (!supportEnvList.contains(defaultEnvName)) {
            throw new Error(String.format("无法识别默认环境配置 %s , 当前中台环境库仅支持如下环境配置 --> %s", defaultEnvName, supportEnvList));
        }

        if ((historyEnvName != null) && !supportEnvList.contains(historyEnvName)) {
            throw new Error(String.format("无法识别历史环境配置 %s , 当前中台环境库仅支持如下环境配置 --> %s", historyEnvName, supportEnvList));
        }
    }

    public static String loadToken(Context context, String env) {
        String key = String.format("ikenv_%s_token", env);
        String value = ConfigStore.getString(context, key);
        // Unlike loadEnvConfig, the meta-data fallback applies only when the stored value is null;
        // an empty stored string is returned as is.
        return (value != null) ? value : (String) MetaDataLoader.getMetaData(context).get(key);
    }

    public boolean hasServiceInfo(IKEnvironment env) {
        String url = getServiceInfoUrl(env);
        return !TextUtils.isEmpty(url);
    }

    /**
     * Order matters: an explicit switch or reset wins over the saved history, which wins over the
     * default.
     */
    public IKEnvironment getCurrentEnv() {
        if (currentEnv != null) {
            return currentEnv;
        }

        IKEnvironment env = getHistoryEnv();
        if (env != null) {
            return env;
        }

        return getDefaultEnv();
    }

    @SuppressLint("ApplySharedPref")
    public void saveEnv(IKEnvironment env, Context context) {
        SharedPreferences pref = context.getSharedPreferences("ikenv_config", Context.MODE_PRIVATE);
        if (pref != null) {
            // commit writes synchronously, so the choice is on disk before currentEnv changes; the
            // lint suppression is for preferring commit over apply.
            pref.edit().putString("current_env", env.getName()).commit();
        }
        // historyEnvName is left untouched; it only reflects what was read at startup, and
        // currentEnv now takes precedence over it.
        currentEnv = env;
    }

    public String getServiceInfoUrl(IKEnvironment env) {
        String envName = env.getName();
        return serviceInfoUrls.get(envName);
    }

    @SuppressLint("ApplySharedPref")
    public void reset(Context context) {
        //清理缓存
        SharedPreferences pref = context.getSharedPreferences("ikenv_config", Context.MODE_PRIVATE);
        if (pref != null) {
            // clear removes every key in "ikenv_config", not only "current_env".
            pref.edit().clear().commit();
        }
        historyEnvName = null;  //重置历史环境, 当前环境就是默认环境
        currentEnv = getDefaultEnv();
    }
}
