/*
 * Process-wide entry point for the long connection and push. One instance wraps a LuBanCommManager
 * and wires it to config refresh, push registration and the radar component. init must run first
 * because it stores the Application; several calls return early with a logged warning while that
 * field is null, and send reports an error through its callback instead. start and stop pair up:
 * start turns on config polling, starts the connection with the uid, binds the push uid and marks
 * the radar as authenticated, while stop reverses those steps. Listener, debug and cache methods
 * forward straight to the manager or to PushManager.
 */
package com.wellara.luban.comm.api;

import android.app.Application;
import android.app.NotificationManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.radar.LuBanRadar;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;

import app.serviceinfo.ServiceInfoManager2;
import app.config.refresh.ConfigRefresher;
import app.config.refresh.RefreshCallback;
import net.garmeren.request.SendRequest;
import lib.net.conn.core.internal.base.msg.MsgObserver;
import lib.comm.sdk.core.conn.net.status.NetworkStatus;
import app.base.codec.ConnParam;
import base.link.comm.core.push.PushListener;
import base.link.comm.core.push.PushManager;
import base.link.comm.core.push.VendorPushPluginManager;

import java.util.List;
import java.util.Map;

public class LuBanComm {

    public static final String TAG = "LuBanComm";

    /**
     * These are the keys looked up in ServiceInfoManager2 for the push register URLs that
     * PushManager asks for.
     */
    public static final String PUSH_REGISTER_DEVICE_URL_KEY = "PUSH_DEVICE_REGISTER_URL";
    public static final String PUSH_REGISTER_URL_KEY = "PUSH_REGISTER_URL";

    /**
     * Eagerly created singleton. The constructor is public, so any extra instance gets its own
     * separate manager.
     */
    public static final LuBanComm INSTANCE = new LuBanComm();

    /**
     * Set once by init and never cleared in this class. It serves as the initialised flag checked
     * by start, unsubscribe, syncHistoryMsg, send and refreshConfigUrl.
     */
    public Application mApplication;

    public final LuBanCommManager mConnPushManager;

    public LuBanComm() {
        mConnPushManager = new LuBanCommManager();
    }

    public static LuBanComm getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(@NonNull final Application context, @NonNull final LuBanCommConfig commConfig) {

        // A second init is ignored with a warning, so the manager, push and radar are set up only
        // once per instance.
        if (mApplication != null) {
            IKLog.w(TAG, "init:" + new InkeConnException("Connection has been initialized"));
            return;
        }

        // 初始化网络监听器
        NetworkStatus.init(context);

        // This is assigned before the manager and push are initialised. If a later step throws,
        // the field stays set and a retried init returns early.
        mApplication = context;

        // 初始化长连
        mConnPushManager.init(context);

        // 开始刷新config
        ConfigRefresher.getInstance().startRefresh(context, mConnPushManager,null);

        // The callback lets PushManager pull device ids, register URLs, vendor plugins and
        // notification-channel setup on demand. It reads AtomManager, ServiceInfoManager2 and
        // commConfig at each call rather than capturing values now.
        PushManager.getInstance().init(context, mConnPushManager, new PushManager.Callback() {
            @Override
            public Map<String, String> getAtomMap() {
                return AtomManager.getInstance().getAtomModel().getParamsMap();
            }

            @Override
            public boolean isOpenInkePush() {
                return commConfig.isOpenInkePush();
            }

            @Override
            public String getSmid() {
                return AtomManager.getInstance().getAtomModel().getSmid();
            }

            @Override
            public void getSmidAsync(Consumer<String> smidListener) {
                // This calls the callback's own getSmid. A non-empty value is delivered at once on
                // the calling thread.
                String smid = getSmid();
                Log.i("PushConfig", "getSmidDirectly, smid: " + smid);
                if (!TextUtils.isEmpty(smid)) {
                    smidListener.accept(smid);
                } else {
                    // Otherwise a one-shot listener waits for the smid, hands it over and then
                    // unregisters itself, so each request gets its consumer called once. oaid
                    // events are ignored.
                    AtomManager.getInstance().addListener(new AtomManager.AtomListener() {

                        @Override
                        public void onSmidAcquired(String newSmid) {
                            Log.i("PushConfig", "getSmidAsync, smid: " + newSmid);
                            smidListener.accept(newSmid);
                            AtomManager.getInstance().removeListener(this);
                        }

                        @Override
                        public void onOaidAcquired(String oaid) {
                        }
                    });
                }
            }

            @Override
            public String getAppId() {
                return AtomManager.getInstance().getAtomModel().getAppId();
            }

            @Override
            public String getRegisterUrl() {
                return ServiceInfoManager2.getInstance().getString(PUSH_REGISTER_URL_KEY);
            }

            @Override
            public String getDeviceRegisterUrl() {
                return ServiceInfoManager2.getInstance().getString(PUSH_REGISTER_DEVICE_URL_KEY);
            }

            @Override
            public List<VendorPushPlugin> getVendorPushPlugins() {
                return VendorPushPluginManager.getInstance().getPlugins();
            }

            @Override
            public void createNotificationChannel(NotificationManager notificationManager) {
                commConfig.createNotificationChannel(notificationManager);
            }
        });
        // Push starts right after its callback is installed, and the radar is initialised last.
        PushManager.getInstance().startPush();

        LuBanRadar.getInstance().init(context);

        IKLog.i(TAG, "init", new Object[0]);
    }

    /**
     * 手动refresh Config
     *
     * @param url 不再使用
     */
    @Deprecated
    public void refreshConfigUrl(String url) {
        // The url argument is ignored. The call only asks ConfigRefresher for the config again and
        // passes no callback, so the caller never learns the result.
        if (mApplication == null) {
            IKLog.w(TAG, "refreshConfigUrl:" + new InkeConnException("请先初始化"), new Object[0]);
            return;
        }

        // 立即refresh
        ConfigRefresher.getInstance().requestConfig((RefreshCallback) null);
    }

    /**
     * 手动refresh Config
     */
    public void refreshConfigUrl() {
        refreshConfigUrl(null);
    }

    /**
     * 订阅消息
     *
     * @param topic    消息类型
     * @param callback 结果回调
     */
    public void subscribe(@NonNull String topic, ConnCallback callback) {
        // A null callback is replaced by the no-op, so the manager always receives a callback.
        ConnCallback empty = ConnCallback.empty;
        empty = callback == null ? empty : callback;
        mConnPushManager.subscribe(topic, empty);
    }

    /**
     * 取消订阅消息
     *
     * @param topic    消息类型
     * @param callback 结果回调
     */
    public void unsubscribe(@NonNull String topic, ConnCallback callback) {
        if (mApplication == null) {
            IKLog.w(TAG, "unsubscribe:" + new InkeConnException("请先初始化"), new Object[0]);
            return;
        }
        ConnCallback empty = ConnCallback.empty;
        empty = callback == null ? empty : callback;
        mConnPushManager.unSubscribe(topic, empty);
    }

    /**
     * 开启长连接
     *
     * @param id       用户唯一id
     * @param callback 结果回调
     */
    public void start(long id, ConnCallback callback) {
        if (mApplication == null) {
            IKLog.w(TAG, "start:" + new InkeConnException("请先初始化"), new Object[0]);
            return;
        }
        ConnCallback empty = ConnCallback.empty;
        empty = (callback == null ? empty : callback);
        IKLog.i(TAG, "start: uid = " + id, new Object[0]);
        //sdk启动打开轮询配置
        Application app = mApplication;
        // Polling is restarted here because stop halts it. On the first start after init, init has
        // already started it once.
        ConfigRefresher.getInstance().startRefresh(app, mConnPushManager,null);
        // The id is passed to the manager wrapped by ConnParam.ofUid.
        mConnPushManager.start(ConnParam.ofUid(id), empty);

        // After the connection start is requested, the same id is bound for push and the radar is
        // marked authenticated. stop sets the radar back to false and clears the push uid only
        // when asked.
        PushManager.getInstance().setUid(id);
        LuBanRadar.getInstance().updateAuthStatus(true);
    }

    /**
     * 获取长链接是否可用
     */
    public boolean isAvailable() {
        // Returns true only while the manager reports a logged-in connection.
        return mConnPushManager.isLogin();
    }

    /**
     * 关闭长连接
     *
     * @param callback 结果回调
     */
    public void stop(ConnCallback callback) {
        // This overload keeps the push uid bound.
        stop(false, callback);
    }

    /**
     * 关闭长连接
     *
     * @param clearUnRegisterPush 是否清除推送 uid
     * @param callback            结果回调
     */
    public void stop(boolean clearUnRegisterPush, ConnCallback callback) {

        ConnCallback connCallback = callback;
        connCallback = connCallback == null ? ConnCallback.empty : connCallback;

        // There is no init check here. stop tears down whatever state exists and ends by reporting
        // code 0, which equals ConnCallback.CODE_SUCCESS, synchronously on the calling thread.
        LuBanRadar.getInstance().updateAuthStatus(false);

        //sdk退出关闭轮询配置
        ConfigRefresher.getInstance().stopRefresh();

        long uid;
        // The push uid is cleared only when requested and a uid is known. The long uid is passed
        // whole, so uids of 2^31 and above clear their own binding.
        if (clearUnRegisterPush && mConnPushManager.getUid() != null) {
            uid = mConnPushManager.getUid().uid;
            PushManager.getInstance().clearUid(uid);
        }
        // Logout runs before shutdown. When requested, the push uid is cleared before either of
        // them.
        mConnPushManager.logout();
        mConnPushManager.shutdown();
        // The callback gets the fixed message "成功" and null data.
        connCallback.onResponse(0, "成功", null);
    }

    /**
     * 添加长链接消息监听器
     */
    public void addMsgListener(MsgObserver listener) {
        mConnPushManager.addMsgObserver(listener);
    }

    /**
     * 移除长链接消息监听器
     */
    public void removeMsgListener(MsgObserver listener) {
        mConnPushManager.removeMsgObserver(listener);
    }

    /**
     * 添加长链接消息过滤监听器
     */
    public void addFilterMsgListener(@NonNull String key, String value, MsgObserver listener) {
        // key and value go to the manager together with the observer, and the manager does the
        // matching.
        mConnPushManager.addFilterMsgObserver(key, value, listener);
    }

    /**
     * 移除长链接消息过滤监听器
     */
    public void removeFilterMsgListener(MsgObserver listener) {
        mConnPushManager.removeFilterMsgObserver(listener);
    }

    /**
     * 添加长链接状态监听
     *
     * @param listener 监听器
     */
    public void addConnStateListener(IConnStateListener listener) {
        mConnPushManager.addConnStateListener(listener);
    }

    /**
     * 移除长连接状态监听
     *
     * @param listener 监听器
     */
    public void removeConnStateListener(IConnStateListener listener) {
        mConnPushManager.removeConnStateListener(listener);
    }

    /**
     * 申请消息同步
     *
     * @param type     消息类型
     * @param callback 结果回调
     */
    public void syncHistoryMsg(@NonNull String type, ConnCallback callback) {
        if (mApplication == null) {
            IKLog.w(TAG, "syncHistoryMsg:" + new InkeConnException("请先初始化"), new Object[0]);
            return;
        }
        ConnCallback empty = ConnCallback.empty;
        empty = callback == null ? empty : callback;
        mConnPushManager.syncHistoryMsg(type, empty);
    }

    /**
     * 清除长连接缓存
     */
    public void clearCache() {
        mConnPushManager.clearConnCache();
    }

    /**
     * 发消息接口
     */
    public void send(SendRequest request) {
        // Before init the request is not sent. A non-null request gets an immediate callback with
        // code 1005 and the same message that is logged, while a null request is only logged.
        if (mApplication == null) {
            IKLog.e(TAG, "send:" + new InkeConnException("请先初始化鲁班通信SDK"), new Object[0]);
            if(request != null){
                request.callback.onResponse(1005,"请先初始化鲁班通信SDK",null);
            }
        } else {
            mConnPushManager.send(request);
        }
    }

    /**
     * 注册消息触达监听
     *
     * @param listener {@link PushListener}
     */
    public void registerPushListener(PushListener listener) {
        // Push listeners are held by PushManager, not by the connection manager, and this call
        // does not check for init.
        PushManager.getInstance().addListener(listener);
    }

    /**
     * 取消注册消息触达监听
     *
     * @param listener {@link PushListener}
     */
    public void unRegisterPushListener(PushListener listener) {
        PushManager.getInstance().removeListener(listener);
    }

    /**
     * debug模式
     *
     * @param isDebug true, open
     */
    public void setDebug(boolean isDebug) {
        // The debug flag is applied to both push and the connection manager.
        PushManager.getInstance().setDebug(isDebug);
        mConnPushManager.setDebug(isDebug);
    }

    /**
     * @return {@link PushListener}
     */
    public List<PushListener> getPushListeners() {
        return PushManager.getInstance().getListeners();
    }

    /**
     * 刷新 atom 信息
     */
    public void refreshAtomInfo() {
        mConnPushManager.refreshAtomInfo();
    }
}
