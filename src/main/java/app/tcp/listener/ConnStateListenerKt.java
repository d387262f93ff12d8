/*
 * Static no-op bodies for some of ConnStateListener's callbacks, each taking the listener as an
 * explicit $this argument. Every method ignores its arguments and returns at once.
 */
package app.tcp.listener;

import tcpping.protocol.TcpProtocol;

public final class ConnStateListenerKt {

    public static void onChannelActive(ConnStateListener $this) {
    }

    public static void onChannelInactive(ConnStateListener $this) {

    }

    public static void onChannelRead(ConnStateListener $this, TcpProtocol msg) {

    }

    public static void onExceptionCaught(ConnStateListener $this, Throwable throwable) {

    }

    /**
     * The name ends in Default, unlike the interface's onUserEvent.
     */
    public static void onUserEventDefault(ConnStateListener $this, Object userEvent) {

    }

    public static void onLoginStart(ConnStateListener $this) {

    }

    public static void onConnectStart(ConnStateListener $this, String host, int port) {

    }

    public static void onHandshakeStart(ConnStateListener $this, long cost) {

    }
}
