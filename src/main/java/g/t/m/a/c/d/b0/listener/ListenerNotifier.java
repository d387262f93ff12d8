/*
 * Static helpers, each taking a ConnEventListener plus either an event or a session number with an
 * address. Every method body is empty, so a call has no effect on the listener and invokes none of
 * its callbacks. The class is final and holds no state.
 */
package g.t.m.a.c.d.b0.listener;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.conn.handshake.event.HandshakeResultEvent;
import app.net.login.events.LoginResultEvent;
import app.conn.strategy.parallel.event.ConnectCancel;
import app.conn.strategy.parallel.event.ConnectFail;
import app.conn.strategy.parallel.event.ConnectSuccess;

public final class ListenerNotifier {

    /**
     * cellEventListener is never read, so passing null causes no error here.
     */
    public static void notifyAddressChanged(ConnEventListener cellEventListener, ConnSocketAddress connSocketAddress) {

    }

    public static void notifyHandshakeFailed(ConnEventListener cellEventListener, HandshakeResultEvent handshakeResultEvent) {

    }

    public static void notifyLoginFailed(ConnEventListener cellEventListener, LoginResultEvent loginResultEvent) {

    }

    public static void notifyAuthInfoChanged(ConnEventListener cellEventListener, ConnectCancel connectCancel) {

    }

    public static void notifyStateChanged(ConnEventListener cellEventListener, ConnectFail connectFail) {

    }

    public static void notifySessionChanged(ConnEventListener cellEventListener, ConnectSuccess connectSuccess) {

    }

    public static void notifyConnectEnd(ConnEventListener cellEventListener, long sessionNo, ConnSocketAddress connSocketAddress) {

    }

    public static void notifyHandshakeSuccess(ConnEventListener cellEventListener, HandshakeResultEvent handshakeResultEvent) {

    }

    public static void notifyLoginSuccess(ConnEventListener cellEventListener, LoginResultEvent loginResultEvent) {

    }

    public static void notifyReconnect(ConnEventListener cellEventListener, long sessionNo, ConnSocketAddress connSocketAddress) {

    }

    public static void notifyConnectStart(ConnEventListener cellEventListener, long sessionNo, ConnSocketAddress connSocketAddress) {

    }
}
