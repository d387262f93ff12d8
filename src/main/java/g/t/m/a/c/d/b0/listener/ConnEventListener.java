/*
 * Extends ChannelEventListener with callbacks for connect start and end, reconnects, address
 * changes, handshake and login results, and connect outcomes. Every method is a default no-op, so
 * an implementation overrides only the callbacks it needs. ConnListenerList invokes these
 * callbacks only on registered listeners that implement this interface.
 */
package g.t.m.a.c.d.b0.listener;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.net.channel.core.event.ChannelEventListener;
import app.conn.handshake.event.HandshakeResultEvent;
import app.net.login.events.LoginResultEvent;
import app.conn.strategy.parallel.event.ConnectCancel;
import app.conn.strategy.parallel.event.ConnectFail;
import app.conn.strategy.parallel.event.ConnectSuccess;

public interface ConnEventListener extends ChannelEventListener {

    default void onConnectStart(long sessionNo, ConnSocketAddress addressSpan) {
    }

    default void onAddressChanged(ConnSocketAddress connSocketAddress) {
    }

    /**
     * The three callbacks below receive the connect events ConnectCancel, ConnectFail and
     * ConnectSuccess, in that order.
     */
    default void onAuthInfoChanged(ConnectCancel connectCancel) {
    }

    default void onStateChanged(ConnectFail connectFail) {
    }

    default void onSessionChanged(ConnectSuccess connectSuccess) {
    }

    default void onConnectEnd(long sessionNo, ConnSocketAddress connSocketAddress) {
    }

    default void onReconnect(long sessionNo, ConnSocketAddress lastSocketAddress) {
    }

    default void onHandshakeFailed(HandshakeResultEvent handshakeResultEvent) {
    }

    default void onHandshakeSuccess(HandshakeResultEvent handshakeResultEvent) {
    }

    default void onLoginFailed(LoginResultEvent loginResultEvent) {
    }

    default void onLoginSuccess(LoginResultEvent loginResultEvent) {
    }
}
