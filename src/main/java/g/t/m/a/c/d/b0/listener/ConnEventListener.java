package g.t.m.a.c.d.b0.listener;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.net.channel.core.event.ChannelEventListener;
import app.conn.handshake.event.HandshakeResultEvent;
import app.net.login.events.LoginResultEvent;
import app.conn.strategy.parallel.event.ConnectCancel;
import app.conn.strategy.parallel.event.ConnectFail;
import app.conn.strategy.parallel.event.ConnectSuccess;

/**
 * Extends ChannelEventListener so it can sit in the same listener list; ConnListenerList picks it
 * out with instanceof.
 */
public interface ConnEventListener extends ChannelEventListener {

    public void onConnectStart(long sessionNo, ConnSocketAddress addressSpan);

    public void onAddressChanged(ConnSocketAddress connSocketAddress);

    public void onAuthInfoChanged(ConnectCancel connectCancel);

    public void onStateChanged(ConnectFail connectFail);

    public void onSessionChanged(ConnectSuccess connectSuccess);

    public void onConnectEnd(long sessionNo, ConnSocketAddress connSocketAddress);

    public void onReconnect(long sessionNo, ConnSocketAddress lastSocketAddress);

    public void onHandshakeFailed(HandshakeResultEvent handshakeResultEvent);

    public void onHandshakeSuccess(HandshakeResultEvent handshakeResultEvent);

    public void onLoginFailed(LoginResultEvent loginResultEvent);

    public void onLoginSuccess(LoginResultEvent loginResultEvent);
}
