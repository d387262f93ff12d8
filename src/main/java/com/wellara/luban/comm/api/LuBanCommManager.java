/*
 * Wraps one long-link client and the dispatchers it feeds. init builds the client from a builder,
 * registering this object's state center, push observer, message dispatchers and two tracking
 * adapters, then binds the push observer to the built client. Observer methods that touch only the
 * final dispatcher fields work before or after init. Methods that need the client check it first
 * and then return, log a warning, or answer the caller's callback with an error code.
 * Callback-based calls turn the client's success and failure callbacks into a single
 * onResponse(code, message, data) shape, with 0 for success.
 */
package com.wellara.luban.comm.api;

import android.app.Application;

import com.wellara.luban.comm.adapter.track.ChannelTrackCa;
import com.wellara.luban.comm.adapter.track.CommTrackCa;
import com.wellara.luban.comm.api.center.ConnStateCenter;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;

import app.config.refresh.LogAdapter;
import sdk.live.longlink.conn.client.LongLinkClient;
import app.connection.config.ConnConfig;
import lib.net.conn.core.internal.base.msg.FilterMsgDispatcher;
import lib.net.conn.core.internal.base.msg.MsgCenter;
import lib.net.conn.core.internal.base.msg.MsgObserver;
import app.base.codec.ConnParam;
import app.conn.ConnCallback2;
import app.conn.Connection;
import g.t.m.a.c.d.state.ConnStateListener;
import net.garmeren.push.PushListener;
import net.garmeren.push.PushObserver;
import net.garmeren.push.JsonPushHandler;
import net.garmeren.request.SendRequest;
import subscribe.ConnectionSubscriber;

import java.util.Map;

import org.json.JSONObject;

/**
 * Facade over a single LongLinkClient. Until init() runs, mConnClient is null and every connection
 * call returns early, logs, or answers through its callback.
 */
public class LuBanCommManager {
    public static final String TAG = "LuBanCommManager";
    /**
     * Null until init assigns the built client; every client-dependent method reads it through
     * getConnClient.
     */
    public LongLinkClient mConnClient;
    /**
     * Only read by init, when it is handed to the builder, so setDebug must be called before init
     * to affect the client; it also gates the info logs in start and stop.
     */
    public boolean isDebug = false;

    /**
     * These four dispatchers exist from construction, so observers can be added to them before
     * init; init registers them with the builder so they receive events once the client runs.
     */
    public final FilterMsgDispatcher mMsgObserver = new FilterMsgDispatcher();
    public final PushObserver mPushObserver = new PushObserver();
    public final MsgCenter mMsgCenter = new MsgCenter();
    public final ConnStateCenter mConnStateCenter = new ConnStateCenter();

    /**
     * Adds to the state center, which needs no client, unlike registerConnStateObserver.
     */
    public void addConnStateListener(IConnStateListener listener) {
        mConnStateCenter.addConnStateListener(listener);
    }

    public void addFilterMsgObserver(String filter, String cmd, MsgObserver observer) {
        mMsgObserver.addFilterObserver(filter, cmd, observer);
    }

    public void addMsgObserver(MsgObserver observer) {
        mMsgCenter.addObserver(observer);
    }

    public void clearConnCache() {
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化", new Object[0]);
            return;
        }
        getConnClient().clearCaches();
    }

    /**
     * Returns true only when the client exists and currently has a connection; otherwise the event
     * is dropped and false is returned.
     */
    public boolean fireUserEvent(Object event) {
        LongLinkClient connClient = getConnClient();
        if (connClient != null) {
            Connection connection = connClient.getConnection();
            if (connection != null) {
                connection.onUserEvent(event);
                return true;
            }
        }
        return false;
    }

    public LongLinkClient getConnClient() {
        return mConnClient;
    }

    public FilterMsgDispatcher getMsgObserver() {
        return mMsgObserver;
    }

    public PushObserver getPushObserver() {
        return mPushObserver;
    }

    /**
     * Returns null before init, so callers must handle null as well as the client's map.
     */
    public Map<String, ConnectionSubscriber> getSubscribers() {
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化", new Object[0]);
            return null;
        }
        return getConnClient().getSubscriptions();
    }

    /**
     * Despite the name, returns the client's connect options, or null before init.
     */
    public ConnParam getUid() {
        if (getConnClient() == null) {
            return null;
        }
        return getConnClient().getConnectOptions();
    }

    /**
     * Order matters here: the builder is fully configured before build, the push observer is bound
     * to the built client afterwards, and commTrackCa, already a state observer, is also passed to
     * the push observer as its ack listener.
     */
    public void init(Application application) {
        CommTrackCa commTrackCa = new CommTrackCa(LuBanCommManager.this);
        ChannelTrackCa channelTrackCa = new ChannelTrackCa(LuBanCommManager.this);
        LongLinkClient.ClientBuilder builder = new LongLinkClient.ClientBuilder(application);
        // The supplier is a lambda, so the atom params map is read and copied into a new
        // JSONObject each time params are requested, not once here.
        builder.setParamSupplier(() -> new JSONObject(AtomManager.getInstance().getAtomModel().getParamsMap()));
        builder.setLogWriter(new LogAdapter());
        // commTrackCa, mConnStateCenter and mPushObserver receive state changes; mMsgObserver and
        // mMsgCenter receive pushes; channelTrackCa is added as a filter.
        builder.addConnStateObserver(commTrackCa);
        builder.addConnStateObserver(mConnStateCenter);
        builder.addPushObserver(mMsgObserver);
        builder.addConnStateObserver(mPushObserver);
        builder.addFilter(channelTrackCa);
        builder.addPushObserver(mMsgCenter);
        builder.setDebug(isDebug());
        mConnClient = builder.build();
        // Binding comes after build because the push observer needs the client instance itself.
        mPushObserver.setConnection(mConnClient);
        setOnPushAckStatusChangedListener(commTrackCa);
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * Logged in means the client reports ready; before init this is false.
     */
    public boolean isLogin() {
        if (getConnClient() == null) {
            return false;
        }
        return getConnClient().isReady();
    }

    public void logout() {
        if (getConnClient() == null) {
            return;
        }
        getConnClient().disconnect();
    }

    /**
     * Applies a new connection config to the running client; before init the config is discarded
     * with a warning.
     */
    public void refresh(ConnConfig config) {
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化", new Object[0]);
            return;
        }
        getConnClient().applyConfig(config);
    }

    /**
     * 刷新AtomInfo信息
     */
    public void refreshAtomInfo() {
        if (getConnClient() != null) {
            getConnClient().refreshAtomInfo();
        }
    }

    /**
     * Registers directly on the client, unlike addConnStateListener, so it only has an effect
     * after init.
     */
    public void registerConnStateObserver(ConnStateListener observer) {
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化", new Object[0]);
            return;
        }
        getConnClient().registerConnStateObserver(observer);
    }

    public void registerPushMsgObserver(JsonPushHandler observer) {
        mPushObserver.addObserver(observer);
    }

    public void removeConnStateListener(IConnStateListener listener) {
        mConnStateCenter.removeConnStateListener(listener);
    }

    public void removeFilterMsgObserver(MsgObserver observer) {
        mMsgObserver.removeFilterObserver(observer);
    }

    public void removeMsgObserver(MsgObserver observer) {
        mMsgCenter.removeObserver(observer);
    }

    /**
     * Before init the request fails through its own callback with code 1005 and a null payload, so
     * packet.callback must be non-null.
     */
    public void send(SendRequest packet) {
        if (getConnClient() == null) {
            IKLog.w(TAG, "请先初始化鲁班通信SDK", new Object[0]);
            packet.callback.onResponse(1005, "请先初始化鲁班通信SDK", null);
            return;
        }
        getConnClient().sendMessage(packet);
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setOnPushAckStatusChangedListener(PushListener listener) {
        mPushObserver.setListener(listener);
    }

    public void shutdown() {
        if (getConnClient() == null) {
            return;
        }
        getConnClient().release();
    }

    /**
     * Before init the callback gets 2002. Otherwise the client's result is adapted: success
     * becomes code 0 with a fixed message, and failure passes the client's error code and the
     * throwable's message, or an empty string when the throwable is null, so onFail(code, null,
     * data) becomes onResponse(code, "", data).
     */
    public void start(final ConnParam uid, final ConnCallback callback) {
        if (getConnClient() == null) {
            if (isDebug()) {
                IKLog.i(TAG, "start :长连接还未初始化", new Object[0]);
            }
            callback.onResponse(2002, "长连接还未初始化", null);
            return;
        }
        getConnClient().connect(uid, new ConnCallback2() {
            public void onFail(int errorCode, Throwable throwable, JSONObject jSONObject) {
                callback.onResponse(errorCode, throwable == null ? "" : throwable.getMessage(), jSONObject);
            }

            public void onSuccess(JSONObject jSONObject) {
                callback.onResponse(0, "成功", jSONObject);
            }
        });
    }

    /**
     * Disconnects, then releases the client, and reports 0 once both calls return; before init it
     * reports -1. The client field is not cleared, so later calls still reach the released client.
     */
    @Deprecated
    public void stop(ConnCallback connCallback) {
        if (getConnClient() == null) {
            if (isDebug()) {
                IKLog.i(TAG, "stop :长连接还未初始化", new Object[0]);
            }
            connCallback.onResponse(-1, "长连接还未初始化", null);
            return;
        }
        logout();
        shutdown();
        connCallback.onResponse(0, "成功", null);
    }

    /**
     * Returns the client's own boolean result; before init the callback gets 1004 and false is
     * returned. The callback is adapted as in start.
     */
    public boolean subscribe(String bizId, final ConnCallback connCallback) {
        if (getConnClient() == null) {
            connCallback.onResponse(1004, "长连接还未初始化", null);
            return false;
        }
        return getConnClient().subscribe(bizId, new ConnCallback2() {
            public void onFail(int errorCode, Throwable throwable, JSONObject jSONObject) {
                connCallback.onResponse(errorCode, throwable == null ? "" : throwable.getMessage(), jSONObject);
            }

            public void onSuccess(JSONObject jSONObject) {
                connCallback.onResponse(0, "成功", jSONObject);
            }
        });
    }

    /**
     * Same 1004 early answer and callback adaptation as subscribe, but no result is returned to
     * the caller.
     */
    public void syncHistoryMsg(String bizId, ConnCallback callback) {
        if (getConnClient() == null) {
            callback.onResponse(1004, "长连接还未初始化", null);
            return;
        }
        getConnClient().syncHistoryMsg(bizId, new ConnCallback2() {
            @Override
            public void onFail(int errorCode, Throwable throwable, JSONObject jSONObject) {
                callback.onResponse(errorCode, throwable == null ? "" : throwable.getMessage(), jSONObject);
            }

            @Override
            public void onSuccess(JSONObject jSONObject) {
                callback.onResponse(0, "成功", jSONObject);
            }
        });
    }

    /**
     * Mirror of subscribe, going through the client's unsubscribe.
     */
    public boolean unSubscribe(String bizId, final ConnCallback connCallback) {
        if (getConnClient() == null) {
            connCallback.onResponse(1004, "长连接还未初始化", null);
            return false;
        }
        return getConnClient().unsubscribe(bizId, new ConnCallback2() {
            public void onFail(int errorCode, Throwable throwable, JSONObject jSONObject) {
                connCallback.onResponse(errorCode, throwable == null ? "" : throwable.getMessage(), jSONObject);
            }

            public void onSuccess(JSONObject jSONObject) {
                connCallback.onResponse(0, "成功", jSONObject);
            }
        });
    }

    /**
     * Must be given the same observer instance that was passed to registerConnStateObserver;
     * before init only a warning is logged.
     */
    public void unregisterConnStateObserver(ConnStateListener observer) {
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化", new Object[0]);
            return;
        }
        getConnClient().unregisterConnStateObserver(observer);
    }

    /**
     * Works without a client, since the push observer exists from construction.
     */
    public void unregisterPushMsgObserver(JsonPushHandler observer) {
        mPushObserver.removeObserver(observer);
    }
}
