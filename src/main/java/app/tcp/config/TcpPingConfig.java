/*
 * Holds the settings a TCP ping connection reads: target host and port, session, protocol version,
 * timeouts, retry count, logger, executor, and sources for atom info and an RSA manager. The
 * fields are public and mutable, and the getters read them. getExecutor falls back to a
 * single-thread scheduler built with each instance. The atom info and RSA getters pass through
 * CommonUtil.checkState with a not-null condition before use.
 */
package app.tcp.config;

import com.wellara.luban.tcpping.conn.codec.uint.UInt16;

import tcpping.handler.type.VarLong;
import tcpping.protocol.constant.VersionCodes;
import tcpping.util.CommonUtil;
import tcpping.util.TcpLogger;
import app.tcp.ping.client.core.util.rsa.RsaManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import java.util.function.Supplier;

public class TcpPingConfig {

    /**
     * Built for every config instance, so this scheduler exists even when a custom executor is
     * set.
     */
    public final ScheduledExecutorService defaultExecutor = Executors.newSingleThreadScheduledExecutor();
    public VarLong session;
    public String host;
    public int port;
    public UInt16 codec = VersionCodes.versionCurrent;
    public Supplier<JSONObject> atomInfoSource;
    public RsaManager rsaManager;
    public int connectTimeout = 10 * 1000;
    public int handshakeTimeout = 10 * 1000;
    public int loginTimeout = 10 * 1000;
    public int retryCount = 10;
    public TcpLogger logger;
    public ScheduledExecutorService executor;

    public ScheduledExecutorService getExecutor() {
        // A null executor means defaultExecutor is used, so this never returns null.
        return (executor == null) ? defaultExecutor : executor;
    }

    public JSONObject getAtomInfo() {
        CommonUtil.checkState(atomInfoSource != null, "没有配置原子信息");
        // The supplier is invoked on every call, so each call may produce a new JSONObject.
        return atomInfoSource.get();
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getHandshakeTimeout() {
        return handshakeTimeout;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public RsaManager getRsaManager() {
        CommonUtil.checkState(rsaManager != null, "rsaManager == null");
        return rsaManager;
    }
}
