/*
 * A process-wide singleton that owns the EnvConfig and a Context. init must be called before any
 * query or switch, since those call checkInitialized and throw otherwise. A switch notifies
 * listeners before and after, persists the new environment and pushes that environment's token
 * into AtomManager. Listeners live in a CopyOnWriteArrayList, so they can be added or removed
 * while a notification loop iterates.
 */
package app.environment.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.ikenv.environment.IKEnvironment;
import com.quavatro.ingkee.logger.IKLog;

import app.environment.listener.EnvironmentSwitchListener;
import app.environment.util.DeviceUtil;
import app.environment.util.EnvLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EnvironmentManager {
    /**
     * Iteration sees a snapshot, so a listener removing itself during a callback does not disturb
     * the loop. add always appends, so the same listener can be registered twice.
     */
    public final CopyOnWriteArrayList<EnvironmentSwitchListener> listeners = new CopyOnWriteArrayList<>();

    public EnvConfig envConfig;

    public Context context;


    /**
     * Lint is suppressed because init stores the application context whenever one is available.
     */
    @SuppressLint("StaticFieldLeak")
    public final static EnvironmentManager instance = new EnvironmentManager();
    public static EnvironmentManager getInstance() {
        return instance;
    }


    public void init(Context context) {
        // A second call returns early, so a different context passed later is ignored.
        if (envConfig != null) {
            EnvLog.warn("无需重复初始化");
            return;
        }

        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            context = appContext;
        }

        EnvConfig config = EnvConfig.create(context);
        // On the first launch after an overwrite install, the saved choice is discarded and the
        // default environment is used.
        if (DeviceUtil.isFirstLaunch(context) && DeviceUtil.isOverwriteInstall(context)) {   //Case: 覆盖安装后首次打开, 丢弃历史环境缓存
            IKEnvironment historyEnv = config.getHistoryEnv();
            config.reset(context);
            EnvLog.info(String.format("应用在覆盖安装后首次打开, 强制使用默认环境并清理缓存, 被清理的历史环境缓存=%s", historyEnv));
        }

        // Both fields must be set before refreshToken, because checkInitialized inside it requires
        // envConfig and context to be non-null.
        this.context = context;
        this.envConfig = config;
        refreshToken(); //注意: 必须在 this.context != null 后才能调用该函数, 否则抛异常
        EnvLog.info(String.format("完成初始化, 当前环境=%s (默认环境=%s)", getCurrentEnv(), getDefaultEnv()));
    }

    public IKEnvironment getCurrentEnv() {
        checkInitialized();
        return envConfig.getCurrentEnv();
    }

    public Map<String, Object> getEnvConfig() {
        checkInitialized();
        return envConfig.getEnvConfig();
    }

    public String getCurrentServiceInfoUrl() {
        checkInitialized();
        return envConfig.getCurrentServiceInfoUrl();
    }

    public IKEnvironment getDefaultEnv() {
        checkInitialized();
        return envConfig.getDefaultEnv();
    }

    /**
     * Keeps only names with a non-empty URL. validate already demands that for every supported
     * name, so a config built by create yields all of them.
     */
    public Set<String> getSupportedEnvs() {
        checkInitialized();
        Set<String> allEnvs = IKEnvironment.getSupportedEnv();
        Set<String> result = new HashSet<>();

        for (String env : allEnvs) {
            IKEnvironment ikEnv = IKEnvironment.get(env);
            boolean hasServiceInfo = envConfig.hasServiceInfo(ikEnv);
            if (hasServiceInfo) {
                result.add(env);
            }
        }
        return result;
    }


    public final void updateIkToken() {
        checkInitialized();
        String token = envConfig.getToken();
        // An empty or null token leaves AtomManager unchanged, so the previous environment's token
        // stays after switching to one without a token.
        if (!TextUtils.isEmpty(token)) {
            AtomManager.Editor builder = AtomManager.getInstance().edit();
            builder.setToken(token);
            builder.apply();
            EnvLog.info("已更新 ik_token");
        }
    }

    public final void refreshToken() {
        updateIkToken();
    }

    /**
     * Callbacks to onEnvChanging still see the old environment as current. There is no check that
     * env differs, so switching to the same environment still notifies.
     */
    public void switchEnv(IKEnvironment env) {
        checkInitialized();
        IKEnvironment currentEnv = getCurrentEnv();
        notifyEnvChanging(currentEnv, env);
        EnvLog.info(String.format("正在切换环境:  当前环境 %s -> 新环境 %s", currentEnv, env));
        envConfig.saveEnv(env, context);
        refreshToken();
        IKEnvironment newEnv = getCurrentEnv();
        EnvLog.info(String.format("完成环境切换: 当前环境 %s", newEnv));
        notifyEnvChanged(newEnv);
    }

    public void removeListener(EnvironmentSwitchListener listener) {
        // Removes only the first matching registration and logs only when one was found.
        if (listeners.remove(listener)) {
            IKLog.d("IKEnv", "移除了一个环境切换观察者: " + listener.getClass().getName() + "|" + listener.hashCode());
        }
    }

    public final void checkInitialized() {
        if (envConfig == null) {
            throw new RuntimeException("IKEnvironmentManager未初始化");
        }

        if (context == null) {
            throw new RuntimeException("Context 不能为空");
        }
    }

    /**
     * Null entries are skipped. A listener that throws here stops the switch before anything is
     * saved.
     */
    public final void notifyEnvChanging(IKEnvironment fromEnv, IKEnvironment toEnv) {
        for (EnvironmentSwitchListener listener : listeners) {
            if (listener != null) {
                listener.onEnvChanging(fromEnv, toEnv);
            }
        }
    }


    /**
     * Called after the new environment is saved and its token applied, so listeners can read the
     * updated state.
     */
    public final void notifyEnvChanged(IKEnvironment currentEnv) {
        for (EnvironmentSwitchListener listener : listeners) {
            if (listener != null) {
                listener.onEnvChanged(currentEnv);
            }
        }
    }

    public void addListener(EnvironmentSwitchListener listener) {
        if (listeners.add(listener)) {
            IKLog.d("IKEnv", "新注册了一个环境切换观察者: " + listener.getClass().getName() + "|" + listener.hashCode());
        }
    }
}
