/*
 * Keeps the listener collection inherited from ChannelListeners and adds one fan-out method per
 * connection callback. Every method walks that collection and calls a single ConnEventListener
 * callback on the listeners that implement ConnEventListener; plain ChannelEventListeners are
 * skipped without error. No method catches exceptions, so a listener that throws stops delivery to
 * the listeners not yet reached.
 */
package g.t.m.a.c.d.b0.listener;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.net.channel.core.event.ChannelEventListener;
import app.net.channel.core.event.ChannelListeners;
import app.conn.handshake.event.HandshakeResultEvent;
import app.net.login.events.LoginResultEvent;
import app.conn.strategy.parallel.event.ConnectCancel;
import app.conn.strategy.parallel.event.ConnectFail;
import app.conn.strategy.parallel.event.ConnectSuccess;

public class ConnListenerList extends ChannelListeners {

    /**
     * Listeners run synchronously on the caller's thread, so a slow listener delays whoever
     * dispatches.
     */
    public void dispatchAddressChanged(ConnSocketAddress address) {
        for (ChannelEventListener listener : listeners) {
            // The instanceof check lets the shared collection hold both listener kinds, while only
            // ConnEventListener instances receive connection events.
            if (listener instanceof ConnEventListener) {
                ((ConnEventListener) listener).onAddressChanged(address);
            }
        }
    }

    /**
     * Passes the event to onHandshakeSuccess; notifyEvent sends the same HandshakeResultEvent type
     * to onHandshakeFailed instead.
     */
    public void dispatchHandshakeSuccess(HandshakeResultEvent event) {
        for (ChannelEventListener listener : listeners) {
            if (listener instanceof ConnEventListener) {
                ((ConnEventListener) listener).onHandshakeSuccess(event);
            }
        }
    }

    public void dispatchReconnect(long sessionNo, ConnSocketAddress address) {
        for (ChannelEventListener listener : listeners) {
            if (listener instanceof ConnEventListener) {
                ((ConnEventListener) listener).onConnectEnd(sessionNo, address);
            }
        }
    }

    /**
     * Forwards a ConnectSuccess to onSessionChanged.
     */
    public void dispatchSessionChanged(ConnectSuccess connectSuccess) {
        for (ChannelEventListener listener : listeners) {
            if (listener instanceof ConnEventListener) {
                ((ConnEventListener) listener).onSessionChanged(connectSuccess);
            }
        }
    }

    /**
     * Forwards a LoginResultEvent to onLoginSuccess; notifyBroken sends the same event type to
     * onLoginFailed.
     */
    public void dispatchLoginSuccess(LoginResultEvent event) {
        for (ChannelEventListener listener : listeners) {
            if (listener instanceof ConnEventListener) {
                ((ConnEventListener) listener).onLoginSuccess(event);
            }
        }
    }

    /**
     * Forwards a ConnectFail to onStateChanged.
     */
    public void dispatchStateChanged(ConnectFail connectFail) {
        for (ChannelEventListener listener : listeners) {
            if (listener instanceof ConnEventListener) {
                ((ConnEventListener) listener).onStateChanged(connectFail);
            }
        }
    }

    public void dispatchConnectEnd(long sessionNo, ConnSocketAddress address) {
        for (ChannelEventListener listener : listeners) {
            if (listener instanceof ConnEventListener) {
                ((ConnEventListener) listener).onConnectStart(sessionNo, address);
            }
        }
    }

    /**
     * Forwards a ConnectCancel to onAuthInfoChanged.
     */
    public void dispatchAuthInfoChanged(ConnectCancel connectCancel) {
        for (ChannelEventListener listener : listeners) {
            if (listener instanceof ConnEventListener) {
                ((ConnEventListener) listener).onAuthInfoChanged(connectCancel);
            }
        }
    }

    /**
     * Forwards a HandshakeResultEvent to onHandshakeFailed on each ConnEventListener.
     */
    public void notifyEvent(HandshakeResultEvent event) {
        for (ChannelEventListener listener : listeners) {
            if (listener instanceof ConnEventListener) {
                ((ConnEventListener) listener).onHandshakeFailed(event);
            }
        }
    }

    public void dispatchConnectStart(long sessionNo, ConnSocketAddress address) {
        for (ChannelEventListener listener : listeners) {
            if (listener instanceof ConnEventListener) {
                ((ConnEventListener) listener).onReconnect(sessionNo, address);
            }
        }
    }

    /**
     * Forwards a LoginResultEvent to onLoginFailed on each ConnEventListener.
     */
    public void notifyBroken(LoginResultEvent event) {
        for (ChannelEventListener listener : listeners) {
            if (listener instanceof ConnEventListener) {
                ((ConnEventListener) listener).onLoginFailed(event);
            }
        }
    }

}
