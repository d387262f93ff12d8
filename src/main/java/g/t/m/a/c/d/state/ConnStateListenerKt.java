/*
 * Static counterparts of the ConnStateListener callbacks; each takes the listener as its first
 * argument, followed by that callback's event data. Every body here is empty: none of these
 * methods forwards to the listener it receives or touches any state, so calling one has no effect
 * whatever is passed, null included. ConnStateManager does not use them and calls the interface
 * methods on each listener directly. The list-taking methods accept a raw List, unlike the typed
 * lists of the interface.
 */
package g.t.m.a.c.d.state;

import packet.InKeConnPacket;
import app.conn.strategy.parallel.event.ConnectFailures;
import app.conn.strategy.parallel.event.ConnectSuccessWithFailures;
import app.conn.strategy.parallel.event.ConnectStartEvent;
import app.conn.strategy.parallel.event.ConnectSuccess;
import app.conn.handshake.event.HandshakeResultEvent;
import app.net.login.events.LoginResultEvent;

import java.util.List;

public final class ConnStateListenerKt {
    public static void onConnectStart(ConnStateListener $this, ConnectStartEvent start) {
    }

    public static void onLoginStart(ConnStateListener $this, long body_length) {
    }

    public static void onLoginSuccess(ConnStateListener $this, LoginResultEvent result) {
    }

    public static void onLoginFailed(ConnStateListener $this, LoginResultEvent result) {
    }

    public static void onLogoutSuccess(ConnStateListener $this) {
    }

    public static void onChannelConnectSuccess(ConnStateListener $this, ConnectSuccessWithFailures success) {
    }

    public static void onChannelConnectFailed(ConnStateListener $this, ConnectFailures fail) {
    }

    public static void onStopped(ConnStateListener $this) {
    }

    public static void onStarting(ConnStateListener $this) {
    }

    public static void onReset(ConnStateListener $this) {
    }

    public static void onHandshakeStart(ConnStateListener $this, long host_id) {
    }

    public static void onHandshakeSuccess(ConnStateListener $this, HandshakeResultEvent result) {
    }

    public static void onHandshakeFailed(ConnStateListener $this, HandshakeResultEvent result) {
    }

    public static void onConnectSuccess(ConnStateListener $this, ConnectSuccess success, List b_members) {
    }

    public static void onConnectFailures(ConnStateListener $this, List b_len) {
    }

    public static void onConnectCancels(ConnStateListener $this, List b_len) {
    }

    public static void onPacket(ConnStateListener $this, InKeConnPacket pkt) {
    }

    public static void $default$onUserEvent(ConnStateListener $this, Object evt) {
    }
}
