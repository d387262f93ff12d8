/*
 * Tracks the connection's current state code and fans lifecycle events out to registered
 * ConnStateListener objects. Each notify method may first record a new code in the shared
 * ConnState. It then calls the matching callback, synchronously on the caller's thread, for each
 * listener that ByteUtil.forEach hands back, wrapping each call in dispatch so that a failing
 * listener is logged while the others still run. Once the state reports shutdown, handshake,
 * login, packet and user-event notifications are dropped entirely, while reset, starting, stopped,
 * logout and the connect-attempt notifications still go out. Nothing here enforces a call order;
 * whichever method runs last overwrites the recorded code.
 */
package g.t.m.a.c.d.state;

import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;
import app.conn.ConnState;
import app.conn.strategy.parallel.event.ConnectFailures;
import app.conn.strategy.parallel.event.ConnectSuccessWithFailures;
import app.conn.strategy.parallel.event.ConnectCancel;
import app.conn.strategy.parallel.event.ConnectFail;
import app.conn.strategy.parallel.event.ConnectStartEvent;
import app.conn.strategy.parallel.event.ConnectSuccess;
import app.conn.handshake.event.HandshakeResultEvent;
import app.net.login.events.LoginResultEvent;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConnStateManager {
    /**
     * In a copy-on-write set, registering the same listener twice keeps a single entry.
     * Notifications iterate a snapshot, so adding or removing listeners inside a callback does not
     * disturb the round in progress.
     */
    public final Set<ConnStateListener> listeners = new CopyOnWriteArraySet<>();
    public final ConnState state = new ConnState();

    /**
     * Codes written by this class are: 0 on reset and connect cancels, 1 on starting, 2 on connect
     * success, 3 on handshake start, 4 on handshake success, 5 on login start, 6 on login success,
     * 7 on logout and 8 on stopped.
     */
    public void recordState(int state) {
        this.state.setState(state);
    }

    public void reset() {
        recordState(0);
        ByteUtil.forEach(this.listeners, l -> dispatch(l::onReset));
    }

    public void logout() {
        // Logout leaves a shutdown state in place, but it still tells listeners that logout
        // succeeded.
        if (!isClosed()) {
            recordState(7);
        }
        ByteUtil.forEach(this.listeners, l -> dispatch(l::onLogoutSuccess));
    }

    public void addListener(ConnStateListener l) {
        this.listeners.add(l);
    }

    public void removeListener(ConnStateListener l) {
        this.listeners.remove(l);
    }

    public boolean isStarting() {
        return this.state.isStarting();
    }

    public boolean isHandshaking() {
        return this.state.isHandshaking();
    }

    public boolean isLoginPending() {
        return this.state.isLoginPending();
    }

    public boolean isLoginActive() {
        return this.state.isLoginActive();
    }

    public boolean isClosed() {
        return this.state.isShutdown();
    }

    public void notifyConnectStart(ConnectStartEvent b1) {
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onConnectStart(b1)));
    }

    public void starting() {
        recordState(1);
        ByteUtil.forEach(this.listeners, l -> dispatch(l::onStarting));
    }

    public void stopped() {
        recordState(8);
        ByteUtil.forEach(this.listeners, l -> dispatch(l::onStopped));
    }

    public boolean isIdle() {
        return this.state.isIdle();
    }

    public void notifyConnectFailures(List<ConnectFail> f) {
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onConnectFailures(f)));
    }

    public void notifyChannelConnectSuccess(ConnectSuccessWithFailures c_) {
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onChannelConnectSuccess(c_)));
    }

    public void notifyHandshakeSuccess(HandshakeResultEvent b1) {
        if (isClosed()) {
            return;
        }
        recordState(4);
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onHandshakeSuccess(b1)));
    }

    public void notifyChannelConnectFailed(ConnectFailures a1) {
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onChannelConnectFailed(a1)));
    }

    public void notifyConnectSuccess(ConnectSuccess f_, List<ConnectFail> fails) {
        recordState(2);
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onConnectSuccess(f_, fails)));
    }

    public void notifyLoginStart(long uid) {
        if (isClosed()) {
            return;
        }
        recordState(5);
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onLoginStart(uid)));
    }

    public void notifyConnectCancels(List<ConnectCancel> list) {
        recordState(0);
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onConnectCancels(list)));
    }

    public void notifyLoginSuccess(LoginResultEvent a1) {
        if (isClosed()) {
            return;
        }
        recordState(6);
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onLoginSuccess(a1)));
    }

    public void notifyHandshakeStart(long host_id) {
        if (isClosed()) {
            return;
        }
        recordState(3);
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onHandshakeStart(host_id)));
    }

    /**
     * Handshake and login failures record no new code, so the state stays at whatever was last
     * recorded, such as 3 after notifyHandshakeStart.
     */
    public void notifyHandshakeFailed(HandshakeResultEvent b1) {
        if (isClosed()) {
            return;
        }
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onHandshakeFailed(b1)));
    }

    public void notifyLoginFailed(LoginResultEvent a1) {
        if (isClosed()) {
            return;
        }
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onLoginFailed(a1)));
    }

    public void notifyPacket(InKeConnPacket a1) {
        if (isClosed()) {
            return;
        }
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onPacket(a1)));
    }

    public void notifyUserEvent(Object e) {
        if (isClosed()) {
            return;
        }
        ByteUtil.forEach(this.listeners, l -> dispatch(() -> l.onUserEvent(e)));
    }

    public void clear() {
        this.listeners.clear();
    }

    // A failing listener must not stop the others from being notified.
    public final void dispatch(Runnable action) {
        try {
            action.run();
        } catch (Exception e) {
            Logger.error("ConnStateManager", "exception caught", e);
        }
    }
}
