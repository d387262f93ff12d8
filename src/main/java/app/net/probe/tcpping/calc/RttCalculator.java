/*
 * Records the connect, handshake and login costs of a TcpPingConnection through a listener added
 * by attach and removed by release. calculate combines these costs with one ping's round trip into
 * an RttStats. Each cost is -1 until its success callback arrives.
 */
package app.net.probe.tcpping.calc;

import app.tcp.listener.ConnStateListener;
import tcpping.conn.TcpPingConnection;
import tcpping.protocol.TcpProtocol;

/**
 * Collects the phase costs of the connection it is attached to (connect, handshake, login) and puts them next to a
 * ping's round trip in the RTT statistics of the report.
 */
public class RttCalculator {
    /**
     * Volatile because the connection callbacks write these fields on its own thread while
     * calculate reads them on the caller's thread.
     */
    public volatile long connectCost = -1;
    public volatile long handshakeCost = -1;
    public volatile long loginCost = -1;
    private TcpPingConnection channel;

    /**
     * Only the three success callbacks record anything. Starts, timeouts, failures and cancels
     * leave the last recorded values as they are.
     */
    public final ConnStateListener phases = new ConnStateListener() {
        @Override
        public void onConnectSuccess(String host, int port, long connectTime) {
            connectCost = connectTime;
        }

        @Override
        public void onHandshakeSuccess(long handshakeTime, long cost) {
            handshakeCost = cost;
        }

        @Override
        public void onLoginSuccess(long loginTime) {
            // Stores the value passed to onLoginSuccess as the login cost.
            loginCost = loginTime;
        }

        @Override
        public void onLoginStart() {
        }

        @Override
        public void onLoginCancel(long loginTime) {
        }

        @Override
        public void onLoginTimeout(long loginTime) {
        }

        @Override
        public void onLoginFailed(long loginTime) {
        }

        @Override
        public void onHandshakeStart(long handshakeTime) {
        }

        @Override
        public void onHandshakeTimeout(long handshakeTime) {
        }

        @Override
        public void onHandshakeCancel(long handshakeTime, long cost) {
        }

        @Override
        public void onHandshakeFailed(long handshakeTime, long cost) {
        }

        @Override
        public void onConnectStart(String host, int port) {
        }

        @Override
        public void onConnectTimeout(Throwable throwable, long connectTime) {
        }

        @Override
        public void onConnectCanceled(String reason, int port, long previousTime) {
        }

        @Override
        public void onConnectFailed(Throwable cause, long connectTime) {
        }

        @Override
        public void onChannelActive() {
        }

        @Override
        public void onChannelRead(TcpProtocol msg) {
        }

        @Override
        public void onChannelInactive() {
        }

        @Override
        public void onExceptionCaught(Throwable throwable) {
        }

        @Override
        public void onUserEvent(Object userEvent) {
        }
    };

    public void attach(TcpPingConnection channel) {
        this.channel = channel;
        channel.addHandler(phases);
    }

    /** The statistics of one ping of size bytes that took costMs; a phase not (yet) passed is -1. */
    public RttStats calculate(long size, long costMs) {
        RttStats stats = new RttStats();
        stats.packet_size = size;
        stats.rtt = costMs;
        stats.connect_cost = connectCost;
        stats.handshake_cost = handshakeCost;
        stats.login_cost = loginCost;
        // The total is known only once all three phases have passed. For example, connect 30,
        // handshake 20, login 50 and rtt 15 give 115; if any phase is still -1, the total is -1.
        stats.total_cost = connectCost < 0 || handshakeCost < 0 || loginCost < 0 ? -1
                : connectCost + handshakeCost + loginCost + costMs;
        return stats;
    }

    /**
     * Removes the phase listener from the attached connection; it does nothing if attach was never
     * called.
     */
    public void release() {
        if (channel != null) {
            channel.removeHandler(phases);
        }
    }

    /** Milliseconds; serialised into the radar report. */
    public static class RttStats {
        public long packet_size;
        public long rtt;
        public long connect_cost;
        public long handshake_cost;
        public long login_cost;
        public long total_cost;
    }
}
