package g.t.m.a.c.d.state;

import sdk.net.im.conn.core.base.protocol.packet.ConnPacket;
import sdk.net.im.conn.core.client.strategy.parallel.event.ChannelConnectFail;
import sdk.net.im.conn.core.client.strategy.parallel.event.ChannelConnectSuccess;
import app.conn.strategy.parallel.event.ConnectCancel;
import app.conn.strategy.parallel.event.ConnectFail;
import sdk.net.im.conn.core.client.strategy.parallel.event.ConnectStart;
import app.conn.strategy.parallel.event.ConnectSuccess;
import sdk.net.im.conn.core.client.transport.protocol.handshake.result.HandshakeResult;
import sdk.net.im.conn.core.client.transport.protocol.login.result.LoginResult;

import java.util.List;

/**
 * Callbacks run synchronously on the thread that calls the ConnStateManager notify method. If one
 * throws an Exception, it is logged and the next listener still runs.
 */
public interface ConnStateListener {
    void onChannelConnectFailed(ChannelConnectFail fail);

    void onChannelConnectSuccess(ChannelConnectSuccess success);

    void onConnectCancels(List<ConnectCancel> list);

    void onConnectFailures(List<ConnectFail> list);

    void onConnectStart(ConnectStart start);

    /**
     * The list holds the failures recorded for other attempts before this success.
     */
    void onConnectSuccess(ConnectSuccess success, List<ConnectFail> list);

    void onHandshakeFailed(HandshakeResult result);

    void onHandshakeStart(long host_id);

    void onHandshakeSuccess(HandshakeResult result);

    void onLoginFailed(LoginResult result);

    /**
     * The uid given to notifyLoginStart.
     */
    void onLoginStart(long uid);

    void onLoginSuccess(LoginResult result);

    void onLogoutSuccess();

    void onPacket(ConnPacket packet);

    void onReset();

    void onStarting();

    void onStopped();

    void onUserEvent(Object obj);
}
