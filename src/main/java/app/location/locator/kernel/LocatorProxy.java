/*
 * Front for every discovered kernel, itself implementing Locator. start loads kernels through
 * LocatorLoader, indexes them by name, warns about missing apiKeys and picks a default current
 * kernel, but starts none of them. locate then starts the current kernel lazily, giving it a
 * per-kernel copy of the options, and delegates the request. switchLocator changes which kernel
 * later calls use. start must run first: before it, currentLocator is null, so locate reports
 * -20100 and switchLocator returns false.
 */
package app.location.locator.kernel;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;

import app.location.callback.LocationCallback;
import app.location.locator.Locator;
import app.location.log.LocationLog;
import app.location.log.LocationLogger;
import app.location.model.LocationInfo;
import app.location.options.LocatorOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LocatorProxy implements Locator {
    public Context context;
    public LocatorOptions options;
    /**
     * Filled in start; a later kernel reporting the same name replaces an earlier one.
     */
    public final HashMap<String, Locator> locatorsByName = new HashMap<>();
    /**
     * volatile, so a switch made on one thread is seen by locate on another.
     */
    public volatile Locator currentLocator;
    public boolean initialized = false;

    public LocationLogger logger;

    @Override
    public void start(Context context, LocatorOptions locatorOptions) {
        if (isInitialized()) {
            log("无需重复初始化");
            return;
        }
        initialized = true;

        ArrayList<Locator> locators = LocatorLoader.loadLocators();
        // Only logs warnings; initialization continues whatever it finds.
        validateApiKeys(locators, locatorOptions);

        this.context = context;
        this.options = locatorOptions;
        for (Locator l : locators) {
            if (l != null) {
                locatorsByName.put(l.getName(), l);
                log("观察到已集成iklocation-kernel: " + l.getName());
            }
        }

        // pickDefaultLocator reads locatorsByName, so it must run after the loop above has filled
        // the map.
        Locator defaultLocator = pickDefaultLocator(locatorOptions, locators);
        if (defaultLocator != null) {
            currentLocator = defaultLocator;
            log(String.format("默认使用 %s 作为当前定位器内核", defaultLocator.getName()));
        } else {
            log("无法找到默认的定位器内核!!!!");
        }
        log(String.format("%s 完成初始化, 各定位器内核将在发起定位前进行懒加载", getName()));
    }

    /**
     * 设定一个定位器作为当前使用的定位器内核
     *
     * @param kernelName 定位器内核名称
     * @return 当前定位器是否设置成功
     */
    public boolean switchLocator(String kernelName) {
        if (!isInitialized()) {
            log(String.format("当前 %s 未初始化, 无法切换定位器内核", getName()));
            return false;
        }

        Locator locator = locatorsByName.get(kernelName);
        if (locator == null) {
            log(String.format(" %s 定位器内核尚未被集成, 无法选择其作为定位器内核", kernelName));
            return false;
        }
        // Choosing the kernel that is already current changes nothing but still returns true.
        if (currentLocator == null || !kernelName.equals(currentLocator.getName())) {
            Locator old = currentLocator;
            currentLocator = locator;
            log(String.format(" 定位器内核切换 %s --> %s", old == null ? "null" : old.getName(), kernelName));
        }
        return true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getName() {
        return "LocatorProxy";
    }

    public String currentLocatorName() {
        return currentLocator == null ? "null" : currentLocator.getName();
    }

    @Override
    public LocationInfo getLastKnownLocation() {
        if (currentLocator == null) {
            log("当前未找到定位器, 无法找到上次的定位信息");
            return null;
        }
        // An unstarted kernel is not started here; only locate starts kernels, so this returns
        // null until the first locate.
        if (currentLocator.isInitialized()) {
            return currentLocator.getLastKnownLocation();
        } else {
            return null;
        }
    }

    public Set<String> getLocatorNames() {
        return new HashSet<>(locatorsByName.keySet());
    }

    @Override
    public void locate(String requestId, final LocationCallback callback) {
        // Read once into a local so a concurrent switch cannot swap the kernel between the start
        // check and the delegation.
        final Locator locator = currentLocator;
        if (locator == null) {
            // Reached when start never ran or found no kernels.
            callback.report(-20100, "当前未找到定位器");
        } else {
            Context ctx = context;
            // With a null context from start, the kernel is asked to locate without being started.
            if (!locator.isInitialized() && ctx != null) {
                startLocator(locator, ctx, options);
            }
            locator.locate(requestId, callback);
        }
    }

    /**
     * Warns about apiKeys a kernel may lack, without throwing. No kernels, null options, or
     * neither apiKey nor apiKeys set each give one general warning. One kernel plus a non-empty
     * apiKey passes silently. More than one kernel without apiKeys gives one warning. Any other
     * case checks each kernel by name: kernels "a" and "b" with apiKeys {"a": key} warn only for
     * "b".
     */
    public final void validateApiKeys(ArrayList<Locator> locators, LocatorOptions locatorOptions) {
        if (locators == null || locators.isEmpty()) {
            LocationLog.warn("检测到当前未集成任何locator kernel, 此时仅支持系统定位, 不支持三方定位!!!");
            return;
        }
        if (locatorOptions == null) {
            LocationLog.warn("当前未在初始化时配置各定位内核所需的apiKey, 此时必须在Meta-Data中配置齐全");
            return;
        }

        String singleApiKey;
        String warningFormat = "未在初始化时配置 %s 定位内核所需的apiKey, 此时必须在Meta-Data中配置对应项";
        Map<String, String> multiApiKey = locatorOptions.apiKeys;
        singleApiKey = locatorOptions.apiKey;
        if (TextUtils.isEmpty(singleApiKey) &&
                (multiApiKey == null || multiApiKey.isEmpty())) {

            LocationLog.warn("当前未在初始化时配置各定位内核所需的apiKey, 此时必须在Meta-Data中配置齐全");
            return;
        }

        if (locators.size() == 1 && !TextUtils.isEmpty(singleApiKey)) {
            return;
        }

        if (locators.size() > 1 && (multiApiKey == null || multiApiKey.isEmpty())) {
            LocationLog.warn("初始化时若未在apiKeys配置各定位内核所需的apiKey, 此时必须在Meta-Data中配置齐全");
            return;
        }
        // The early returns above guarantee multiApiKey is non-null and non-empty here.
        for (Locator locator : locators) {
            if (locator == null) {
                continue;
            }
            String name = locator.getName();
            String value = multiApiKey.get(name);
            if (TextUtils.isEmpty(value)) {
                LocationLog.warn(String.format(warningFormat, name));
            }
        }
    }

    /**
     * Returns the first name in apiKeys, in LinkedHashMap insertion order, that matches a loaded
     * kernel. For apiKeys {"x", "a"} with only "a" loaded, the result is "a". With no match it
     * returns the first loaded kernel, or null when none loaded.
     */
    public final Locator pickDefaultLocator(LocatorOptions locatorOptions, ArrayList<Locator> locators) {
        if (locatorOptions != null && locatorOptions.apiKeys != null) {
            final LinkedHashMap<String, String> apiKeys = locatorOptions.apiKeys;
            for (String name : apiKeys.keySet()) {
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                Locator locator = locatorsByName.get(name);
                if (locator != null) {
                    // 按apiKeys中的顺序确定默认定位器内核
                    return locator;
                }
            }
        }
        return locators.isEmpty() ? null : locators.get(0);
    }

    /**
     * Gives each kernel its own copy of the options, with its apiKeys entry overriding the shared
     * apiKey. Example: apiKey "k0" and apiKeys {"a": "k1"} start kernel "a" with "k1" and kernel
     * "b" with "k0". A blank entry keeps the shared key. The copy leaves the caller's options
     * unchanged.
     */
    public final void startLocator(Locator locator, Context context, LocatorOptions options) {
        if (locator.isInitialized()) {
            return;
        }
        if (options == null) {
            // Null options go to the kernel as null, and this path logs nothing.
            locator.start(context, null);
            return;
        }
        String name = locator.getName();
        LocatorOptions opts = LocatorOptions.copy(options);
        Map<String, String> apiKeys = options.apiKeys;
        if (apiKeys != null) {
            String key = apiKeys.get(name);
            if (!TextUtils.isEmpty(key)) {
                opts.apiKey = key;
            }
        }
        log(String.format("初始化 %s 定位内核", locator.getName()));
        locator.start(context, opts);
    }

    /**
     * Without a logger set through setLogger, messages go to IKLog tagged with this proxy's name.
     */
    public final void log(String msg) {
        if (logger == null) {
            IKLog.i(getName(), msg);
        } else {
            logger.log(String.format("%s: %s", getName(), msg));
        }
    }

    public void setLogger(LocationLogger logger) {
        this.logger = logger;
    }
}
