/*
 * Process-wide singleton that the app initialises once with a Callback: init creates the
 * notification channel and, when Inke push is on, sends every long-link push message to
 * PushEventHandler. The Callback also supplies the vendor plugins, so startPush, setUid and
 * clearUid do nothing until init has run, and each of them asks the callback for the plugin list
 * again. Listeners are held in a copy-on-write list, so code iterating it sees a snapshot while
 * listeners are added or removed.
 */
package base.link.comm.core.push;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.util.Consumer;

import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.protocol.VendorPushPlugin;

import lib.push.sdk.core.internal.PushSettings;
import lib.push.sdk.core.internal.log.PushLog;
import lib.push.sdk.core.internal.message.receive.PushEventHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push: the push listeners, and the vendor channels bound to the device and to the user's uid. With Inke push open,
 * the long link's pushes (channel 6) reach the listeners too.
 */
public final class PushManager {
    private static final PushManager instance = new PushManager();

    private final List<PushListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private Callback callback;
    private boolean debug;

    public static PushManager getInstance() {
        return instance;
    }

    public void init(Context context, LuBanCommManager manager, Callback callback) {
        this.context = context;
        this.callback = callback;
        callback.createNotificationChannel((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        if (callback.isOpenInkePush()) {
            // The lambda captures the context given to this init call and hands on each push as
            // its toString text.
            manager.registerPushMsgObserver(push -> PushEventHandler.handle(context, 6, push.toString()));
        }
    }

    public Callback getCallback() {
        return callback;
    }

    /** Starts each vendor channel and binds it to the device. */
    public void startPush() {
        if (callback == null) {
            return;
        }
        // Push is marked enabled in the shared PushSettings before any plugin starts; then each
        // plugin is initialised and registered by device id, in list order.
        PushSettings.getInstance().setPushEnabled(true);
        for (VendorPushPlugin plugin : callback.getVendorPushPlugins()) {
            plugin.init(context);
            plugin.registerByDeviceId(context);
        }
    }

    public void setUid(long uid) {
        if (callback == null) {
            return;
        }
        for (VendorPushPlugin plugin : callback.getVendorPushPlugins()) {
            // clearUid undoes this binding by calling unRegister on the same plugins with the uid
            // it is given.
            plugin.register(context, uid);
        }
    }

    public void clearUid(long uid) {
        if (callback == null) {
            return;
        }
        for (VendorPushPlugin plugin : callback.getVendorPushPlugins()) {
            plugin.unRegister(context, uid);
        }
    }

    public void addListener(PushListener listener) {
        // A listener already in the list (by equals) is not added again, so it gets each push
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PushListener listener) {
        listeners.remove(listener);
    }

    public List<PushListener> getListeners() {
        // Returns the live list, not a copy, so a caller that changes it changes who is notified.
        return listeners;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        // Also switches the push library's logging to the same setting.
        PushLog.setDebug(debug);
    }

    /**
     * Supplied by the app to init; it provides the notification channel, the vendor plugins and
     * whether the long-link pushes are routed.
     */
    public interface Callback {
        Map<String, String> getAtomMap();

        boolean isOpenInkePush();

        String getSmid();

        void getSmidAsync(Consumer<String> smidListener);

        String getAppId();

        String getRegisterUrl();

        String getDeviceRegisterUrl();

        List<VendorPushPlugin> getVendorPushPlugins();

        void createNotificationChannel(NotificationManager notificationManager);
    }
}
