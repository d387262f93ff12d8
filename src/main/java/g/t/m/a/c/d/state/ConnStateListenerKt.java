package g.t.m.a.c.d.state;

import sdk.net.im.conn.core.base.protocol.packet.ConnPacket;
import sdk.net.im.conn.core.client.strategy.parallel.event.ChannelConnectFail;
import sdk.net.im.conn.core.client.strategy.parallel.event.ChannelConnectSuccess;
import sdk.net.im.conn.core.client.strategy.parallel.event.ConnectStart;
import app.conn.strategy.parallel.event.ConnectSuccess;
import sdk.net.im.conn.core.client.transport.protocol.handshake.result.HandshakeResult;
import sdk.net.im.conn.core.client.transport.protocol.login.result.LoginResult;

import java.util.List;

/**
 * Empty bodies for the ConnStateListener callbacks, each taking the listener as $this; calling any
 * of them has no effect.
 */
public final class ConnStateListenerKt {
    public static void onConnectStart(ConnStateListener $this, ConnectStart start) {
    }

    /**
     * The long argument is not read here; at this position the interface passes a uid.
     */
    public static void onLoginStart(ConnStateListener $this, long body_length) {
    }

    public static void onLoginSuccess(ConnStateListener $this, LoginResult result) {
    }

    public static void onLoginFailed(ConnStateListener $this, LoginResult result) {
    }

    public static void onLogoutSuccess(ConnStateListener $this) {
    }

    public static void onChannelConnectSuccess(ConnStateListener $this, ChannelConnectSuccess success) {
    }

    public static void onChannelConnectFailed(ConnStateListener $this, ChannelConnectFail fail) {
    }

    public static void onStopped(ConnStateListener $this) {
    }

    public static void onStarting(ConnStateListener $this) {
    }

    public static void onReset(ConnStateListener $this) {
    }

    public static void onHandshakeStart(ConnStateListener $this, long host_id) {
    }

    public static void onHandshakeSuccess(ConnStateListener $this, HandshakeResult result) {
    }

    public static void onHandshakeFailed(ConnStateListener $this, HandshakeResult result) {
    }

    /**
     * These lists are raw, unlike the typed lists of the interface, so any element type is
     * accepted.
     */
    public static void onConnectSuccess(ConnStateListener $this, ConnectSuccess success, List b_members) {
    }

    public static void onConnectFailures(ConnStateListener $this, List b_len) {
    }

    public static void onConnectCancels(ConnStateListener $this, List b_len) {
    }

    public static void onPacket(ConnStateListener $this, ConnPacket pkt) {
    }

    /**
     * Only this method carries the $default$ prefix, so it does not share the onUserEvent name.
     */
    public static void $default$onUserEvent(ConnStateListener $this, Object evt) {
    }
}
