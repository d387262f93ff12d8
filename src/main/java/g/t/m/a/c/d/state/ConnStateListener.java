/*
 * Observer of connection lifecycle and traffic events raised by ConnStateManager: starting,
 * connect attempts with their cancels and failures, handshake, login, logout, reset, stop,
 * incoming packets and arbitrary user events. Every method has an empty default body, so an
 * implementation overrides only the events it needs. Callbacks run on the thread that calls the
 * manager's notify method, and the manager catches and logs an Exception thrown by one instead of
 * letting it reach the caller.
 */
package g.t.m.a.c.d.state;

import packet.InKeConnPacket;
import app.conn.strategy.parallel.event.ConnectFailures;
import app.conn.strategy.parallel.event.ConnectSuccessWithFailures;
import app.conn.strategy.parallel.event.ConnectCancel;
import app.conn.strategy.parallel.event.ConnectFail;
import app.conn.strategy.parallel.event.ConnectStartEvent;
import app.conn.strategy.parallel.event.ConnectSuccess;
import app.conn.handshake.event.HandshakeResultEvent;
import app.net.login.events.LoginResultEvent;

import java.util.List;

public interface ConnStateListener {
    default void onChannelConnectFailed(ConnectFailures fail) {
    }

    default void onChannelConnectSuccess(ConnectSuccessWithFailures success) {
    }

    default void onConnectCancels(List<ConnectCancel> list) {
    }

    default void onConnectFailures(List<ConnectFail> list) {
    }

    default void onConnectStart(ConnectStartEvent start) {
    }

    default void onConnectSuccess(ConnectSuccess success, List<ConnectFail> list) {
    }

    default void onHandshakeFailed(HandshakeResultEvent result) {
    }

    default void onHandshakeStart(long host_id) {
    }

    default void onHandshakeSuccess(HandshakeResultEvent result) {
    }

    default void onLoginFailed(LoginResultEvent result) {
    }

    default void onLoginStart(long uid) {
    }

    default void onLoginSuccess(LoginResultEvent result) {
    }

    default void onLogoutSuccess() {
    }

    default void onPacket(InKeConnPacket packet) {
    }

    default void onReset() {
    }

    default void onStarting() {
    }

    default void onStopped() {
    }

    default void onUserEvent(Object obj) {
    }
}
