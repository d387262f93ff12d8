/*
 * Wraps one Connection built by a ConnFactory and turns its state events into a single result for
 * each start() call. start() refuses a second start while connParam is set. Otherwise it registers
 * a one-shot listener from createListener, asks the connection to connect and then subscribes the
 * given channel subscribers. stop() clears connParam, removes that listener and requests logout.
 * destroy() shuts the connection down and sets the field to null.
 */
package app.conn;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.base.codec.ConnParam;
import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.constants.ActionType;
import app.sdk.link.client.conn.core.util.Logger;
import app.timer.TimeoutEvent;
import app.conn.handshake.event.HandshakeResultEvent;
import app.net.login.events.LoginResultEvent;
import g.t.m.a.c.d.b0.listener.ConnEventListener;
import g.t.m.a.c.d.dispatch.Listener;
import g.t.m.a.c.d.state.ConnStateListener;
import app.conn.strategy.parallel.event.ConnectFail;
import subscribe.ConnectionSubscriber;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnController {

    /**
     * Set by the constructor and set to null by destroy(); the listener callbacks read it through
     * getConnection().
     */
    public volatile Connection connection;

    // 连接参数，非空时表示已开启或正在开启，用于防止重复开启
    public volatile ConnParam connParam = null;

    // Listener registered by the latest start(), removed again by stop().
    private ConnStateListener startListener;


    public ConnController(ConnFactory factory, List<ConnStateListener> connListener, List<Listener> sendListener, List<ConnEventListener> eventListener) {
        this.connection = factory.create(connListener, sendListener, eventListener);
    }

    /**
     * start and stop are both synchronized, so this null check and setConnParam cannot interleave
     * with another start or with stop. The callback is called directly, so it must be non-null.
     */
    public synchronized void start(ConnParam param, final app.conn.ConnCallback2 callback, Map<String, ConnectionSubscriber> subscribers) {
        // 已开启或正在开启，则不必重新开启
        if (getConnParam() != null) {
            callback.onFail(2001, new InkeConnException("已开启或正在开启，不能重复开启"), null);
            return;
        }
        setConnParam(param);

        // The listener is registered before connect() so that no state event from this attempt is
        // missed. startListener keeps it so that stop() can remove it even if no result has
        // arrived yet.
        ConnStateListener connStateListener = createListener(callback);
        connection.registerListener(connStateListener);
        startListener = connStateListener;
        // connect() only logs and returns if the connection is shut down, already has an active
        // channel or is already connecting. In those cases the callback waits for whatever state
        // events arrive later.
        connection.connect(param);

        // Subscribers get the connection as soon as connect() returns, without waiting for login.
        notifyChannels(subscribers);
    }

    /**
     * Calls tryReconnect on every active channel, through Connection.sendPing.
     */
    public void heartbeat() {
        connection.sendPing();
    }

    /**
     * Clearing connParam first lets the next start() through. Removing startListener keeps the
     * caller's callback from firing after stop. The logout itself is queued on the connection's
     * executor.
     */
    public synchronized void stop() {
        setConnParam(null);
        if (startListener != null) {
            connection.unregisterListener(startListener);
            startListener = null;
        }
        connection.requestLogout();
    }

    public synchronized void destroy() {
        if (connection != null) {
            connection.shutdown();
        }
        connection = null;
    }


    // 通道连接的相关订阅
    public final void notifyChannels(Map<String, ConnectionSubscriber> subscribers) {
        // A null or empty map does nothing and null entries are skipped. Each subscriber gets
        // EMPTY, so its subscription result is thrown away.
        if (subscribers == null || subscribers.isEmpty()) {
            return;
        }

        for (ConnectionSubscriber subscriber : subscribers.values()) {
            if (subscriber != null) {
                subscriber.subscribe(getConnection(), ConnCallback2.EMPTY);
            }
        }
    }


    /**
     * pending holds the caller's callback until the first outcome. That outcome calls it, sets
     * pending to null and unregisters the listener, so later events find pending null and are
     * ignored. The failure codes are 2002 for a connect failure, 2003 for a handshake failure or
     * timeout, and 2004 for a login failure or timeout.
     */
    public ConnStateListener createListener(final ConnCallback2 callback) {
        return new ConnStateListener() {

            public volatile ConnCallback2 pending = callback;

            @Override
            public void onConnectFailures(List<ConnectFail> failures) {
                // 如果有回调，说明是本次连接，需回调
                ConnCallback2 cb = pending;
                // pending is read once into cb, so the null check and the call use the same value
                // even if another thread clears the field in between.
                if (cb != null) {
                    cb.onFail(2002, new InkeConnException("建连失败, 正在重试..."), null);
                    pending = null;
                    getConnection().unregisterListener(this);
                }
            }

            @Override
            public void onHandshakeFailed(HandshakeResultEvent event) {
                // 如果有回调，说明是本次连接，需回调
                ConnCallback2 cb = pending;
                if (cb != null) {
                    cb.onFail(2003, new InkeConnException("握手失败," + event.resCode + "正在重试.."), null);
                    pending = null;
                    getConnection().unregisterListener(this);
                }
            }

            @Override
            public void onLoginFailed(LoginResultEvent event) {
                // 如果有回调，说明是本次连接，需回调
                ConnCallback2 cb = pending;
                if (cb != null) {
                    cb.onFail(2004, new InkeConnException("登录失败," + event.resCode + "正在重试.."), null);
                    pending = null;
                    getConnection().unregisterListener(this);
                }
            }

            @Override
            public void onLoginSuccess(LoginResultEvent event) {
                // If the text is empty or does not parse as JSON, extra stays null, so onSuccess
                // can receive null data.
                JSONObject extra = null;
                String text = event.text;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        extra = new JSONObject(text);
                    } catch (JSONException e) {
                        // 解析失败时 extra 保持为 null
                    }
                }
                // 如果有回调，说明是本次连接，需回调成功
                ConnCallback2 cb = pending;
                if (cb != null) {
                    cb.onSuccess(extra);
                    pending = null;
                    getConnection().unregisterListener(this);
                }
            }

            @Override
            public void onUserEvent(Object event) {
                if (event instanceof TimeoutEvent) {
                    // A TimeoutEvent with code 0 fails with 2003 and one with code 1 fails with
                    // 2004. Any other code leaves pending set and the listener registered.
                    final int localLevel = 0;
                    final int inkeLevel = 1;
                    int code = ((TimeoutEvent) event).code;
                    ConnCallback2 cb = pending;

                    // 可知是本次连接，需回调
                    if (cb != null) {
                        if (code == localLevel) {
                            cb.onFail(2003, new InkeConnException("握手超时, 后续重试..."), null);
                            pending = null;
                            getConnection().unregisterListener(this);
                        }

                        if (code == inkeLevel) {
                            cb.onFail(2004, new InkeConnException("登录超时, 后续重试..."), null);
                            pending = null;
                            getConnection().unregisterListener(this);
                        }
                    }
                }
            }
        };
    }


    // ==================== Getter And Setter ====================
    public ConnParam getConnParam() {
        return connParam;
    }

    public synchronized Connection getConnection() {
        return connection;
    }

    public void setConnParam(ConnParam connParam) {
        this.connParam = connParam;
    }


    // ==================== Send Msg ====================


    public void sendLiveId(String liveId, app.conn.ConnCallback2 cb) {
        // The request carries the live id in the JSON under liveid, with an empty byte payload. If
        // put throws, the error is logged and the request is still sent with the JSON as it
        // stands.
        UInt16 type = ActionType.LIVE_ID;
        JSONObject json = new JSONObject();
        try {
            json.put("liveid", liveId);
        } catch (JSONException e) {
            Logger.error("ConnManager", "添加liveid发生异常", e);
        }

        connection.sendRequestWithBytes(type, new byte[0], json, cb);
    }


    public boolean isActive() {
        return connection.isLoggedIn();
    }

    public InKeConnPacket sendRequest(UInt16 type, JSONObject json, app.conn.ConnCallback2 cb) {
        return connection.sendRequest(type, json, cb);
    }

}
