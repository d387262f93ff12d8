/*
 * Holds the settings a long-lived connection channel reads: an executor, timeouts, heartbeat and
 * retry values, listener lists, a factory, crypto and device helpers, and a supplier for raw info.
 * Fields are public and set directly. Getters either fall back to a default, as for the executor,
 * or run a ByteUtil.checkArgument guard on a required value. Each instance creates its own
 * one-thread default executor, which is used whenever scheduler is null.
 */
package app.net.channel;

import app.sdk.link.client.conn.core.types.ConnectionConfig;
import com.wellara.luban.comm.conn.core.crypto.RsaManager;
import app.net.log.AtomInfo;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.conn.ConnFactory;
import g.t.m.a.c.d.dispatch.Listener;
import g.t.m.a.c.d.b0.listener.ConnEventListener;
import g.t.m.a.c.d.state.ConnStateListener;
import java.util.function.Supplier;

import sdk.live.longlink.conn.core.util.device.DeviceEnv;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ChannelConfig2 {

    /**
     * Optional caller-supplied executor; while it is null, getExecutor hands out defaultExecutor
     * instead.
     */
    public ScheduledExecutorService scheduler;
    public final ScheduledExecutorService defaultExecutor = newDefaultExecutor();

    /**
     * With one core thread, scheduled tasks on the default executor run one at a time, never in
     * parallel.
     */
    private static ScheduledExecutorService newDefaultExecutor() {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        // An idle worker ends, so a discarded config leaves no thread behind.
        executor.setKeepAliveTime(30, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Marked volatile so a config replaced on one thread is seen by readers on other threads
     * without locking.
     */
    public volatile ConnectionConfig connectionConfig;

    /**
     * Reads scheduler once into a local so the null check and the return see the same value even
     * if another thread changes the field between them.
     */
    public ScheduledExecutorService getExecutor() {
        ScheduledExecutorService current = scheduler;
        return current == null ? defaultExecutor : current;
    }

    /**
     * 20000 ms is 20 seconds.
     */
    public long connectTimeoutMs = 20000;
    public Supplier<JSONObject> rawInfo;

    public RsaManager rsaManager;
    public DeviceEnv deviceEnv;
    public long qosCacheTimeout;
    public long qosAckInterval;

    /**
     * Calls the supplier on every access, so each caller gets whatever it produces at that moment;
     * a missing supplier is caught by the ByteUtil.checkArgument guard before get is reached.
     */
    public JSONObject getRawInfo() {
        ByteUtil.checkArgument(this.rawInfo != null, "没有配置原子信息");
        return this.rawInfo.get();
    }

    /**
     * The listener lists start as null rather than empty, and their getters return the field
     * unchanged, so callers must handle null.
     */
    public List<ConnEventListener> routes = null;

    public List<ConnEventListener> getRoutes() {
        return routes;
    }

    public ConnFactory session;

    public ConnFactory getSession() {
        return this.session;
    }

    public List<Listener> filters = null;

    public List<Listener> getFilters() {
        return this.filters;
    }

    public List<ConnStateListener> messages = null;

    public List<ConnStateListener> getMessages() {
        return messages;
    }

    public long heartbeatMs = 10000;
    public int retryTimes = 10;
    public int readTimeoutMs = 5000;
    public int writeTimeoutMs = 5000;
    public int pingTimeoutMs = 5000;
    public int idleTimeoutMs = 5000;
    /**
     * 10 * 60 = 600 seconds, ten minutes; this field and the next are in seconds, unlike the
     * millisecond fields above.
     */
    public long reconnectIntervalSec = 10 * 60;
    public long heartbeatIntervalSec = 5;

    public int getWriteTimeoutMs() {
        return writeTimeoutMs;
    }

    public AtomInfo atomInfo;

    public AtomInfo getAtomInfo() {
        return atomInfo;
    }

    public int getPingTimeoutMs() {
        return pingTimeoutMs;
    }

    /**
     * Same guard pattern as getRawInfo: a null rsaManager is rejected through
     * ByteUtil.checkArgument before it is returned.
     */
    public RsaManager getRsaManager() {
        ByteUtil.checkArgument(this.rsaManager != null, "rsaManager == null");
        return this.rsaManager;
    }

    public int getIdleTimeoutMs() {
        return idleTimeoutMs;
    }
}
