/*
 * Logs connection lifecycle events and keeps running statistics: attempts counted in onStarting,
 * successful connects in onConnectSuccess and received packets in onPacket, all reported together
 * by onStopped. Timestamps taken at attempt start and at connect success let the logs show the
 * time since the previous attempt, how long a channel stayed active and how long the first packet
 * took to arrive. Failed handshakes and logins and the start of handshake and login are not
 * logged. The counters are never reset, so they cover the listener's whole life rather than one
 * connection.
 */
package app.channel.stats;

import app.conn.handshake.event.HandshakeResultEvent;
import g.t.m.a.c.d.state.ConnStateListener;
import g.t.m.a.c.d.state.ConnStateListenerKt;
import app.conn.strategy.parallel.event.ConnectCancel;
import app.conn.strategy.parallel.event.ConnectFail;
import app.conn.strategy.parallel.event.ConnectFailures;
import app.conn.strategy.parallel.event.ConnectStartEvent;
import app.conn.strategy.parallel.event.ConnectSuccess;
import app.conn.strategy.parallel.event.ConnectSuccessWithFailures;
import app.sdk.link.client.conn.core.constants.ResultCodes;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;
import app.net.login.events.LoginResultEvent;
import packet.InKeConnPacket;

import java.util.List;

/**
 * 连接状态日志监听类
 * 预留对连接状态的监听
 */
public class ConnectStatsListener implements ConnStateListener {
    public final String tag;
    /**
     * Counts every packet given to onPacket; because it is never reset, the first-message log
     * fires once per listener, not once per connection.
     */
    public int receiveCount = 0;
    public int connectCount = 0;
    public int successCount = 0;
    public long connectedAt;
    /**
     * -1 means no attempt has started yet, so the first onStarting logs a cost of 0.
     */
    public volatile long lastConnectStart = -1;
    /**
     * Set on every successful connect; onReset and onPacket measure elapsed time from it.
     */
    public long activeAt;

    public ConnectStatsListener(String tag) {
        this.tag = tag;
    }

    @Override
    public synchronized void onStopped() {
        Logger.info(tag, "onStopped() called");
        Logger.info(tag, "stat: total receiveMsgCount: " + receiveCount
                + ", totalConnectTimes: " + connectCount + ", successConnectTimes: " + successCount);
    }

    @Override
    public synchronized void onStarting() {
        long cost = 0;
        // e.g. an attempt at 1000 followed by one at 4000 logs a cost of 3000.
        if (lastConnectStart > 0) {
            cost = ByteUtil.now() - lastConnectStart;
        }
        Logger.info(tag, "onConnectStart() called, cost since last connect: " + cost);
        lastConnectStart = ByteUtil.now();
        connectCount++;
    }

    @Override
    public void onReset() {
        Logger.info(tag, "onChannelInActive() called");
        // The active time runs from the last successful connect, while the message count shown is
        // the lifetime total.
        Logger.info(tag, "active time: " + (ByteUtil.now() - activeAt)
                + ", receiveMsgCount: " + receiveCount);
    }

    @Override
    public void onHandshakeSuccess(HandshakeResultEvent event) {
        Logger.info(tag, "onHandshakeSuccess, uid = " + event.uid);
    }

    @Override
    public void onHandshakeFailed(HandshakeResultEvent event) {
    }

    @Override
    public void onLoginSuccess(LoginResultEvent event) {
        Logger.info(tag, "onLoginSuccess, uid = " + event.uid);
    }

    @Override
    public void onLoginFailed(LoginResultEvent event) {
    }

    @Override
    public void onLogoutSuccess() {
        Logger.info(tag, "onLogoutSuccess");
    }

    @Override
    public void onUserEvent(Object evt) {
        Logger.info(tag, "onUserEvent() called with: evt = [" + evt + "]");
    }

    @Override
    public void onConnectSuccess(ConnectSuccess connectSuccess, List<ConnectFail> records) {
        // Both timestamps are taken here for the same success; the two arguments are not used.
        connectedAt = ByteUtil.now();
        successCount++;
        activeAt = ByteUtil.now();
    }

    @Override
    public void onConnectFailures(List<ConnectFail> records) {
        Logger.info(tag, "onConnectFailed with record = " + records);
    }

    @Override
    public void onConnectCancels(List<ConnectCancel> cancels) {
        Logger.info(tag, "onConnectCanceled with: record = " + cancels);
    }

    @Override
    public synchronized void onPacket(InKeConnPacket packet) {
        receiveCount += 1;
        if (receiveCount == 1) {
            long now = ByteUtil.now();
            Logger.info(tag, "receive first msg"
                    + ", cost since connected: " + (now - connectedAt)
                    + ", cost since last active: " + (now - activeAt)
            );
        }
        // Packets whose result code is not success are still counted, then logged as warnings.
        if (!packet.rescode.equals(ResultCodes.SUCCESS)) {
            Logger.warn(tag, "收到resCode不成功的消息: " + packet);
        }
    }

    @Override
    public void onHandshakeStart(long time) {
    }

    @Override
    public void onConnectStart(ConnectStartEvent event) {
        // Delegates to the interface's default implementation.
        ConnStateListener.super.onConnectStart(event);
    }

    @Override
    public void onLoginStart(long delay) {
    }

    @Override
    public void onChannelConnectFailed(ConnectFailures event) {
        // Delegates to the interface's default implementation.
        ConnStateListener.super.onChannelConnectFailed(event);
    }

    @Override
    public void onChannelConnectSuccess(ConnectSuccessWithFailures event) {
        // Delegates to the interface's default implementation.
        ConnStateListener.super.onChannelConnectSuccess(event);
    }
}
