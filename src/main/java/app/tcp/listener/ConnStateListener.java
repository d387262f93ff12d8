/*
 * Callback contract for each stage of a connection: TCP connect, handshake, login, and the raw
 * Netty channel events. In this document, implementations either log each event or pass it on to a
 * set of other listeners. The long parameters carry times or costs supplied by the caller.
 */
package app.tcp.listener;

import tcpping.protocol.TcpProtocol;

public interface ConnStateListener {
    void onLoginStart();

    void onLoginCancel(long loginTime);

    void onLoginTimeout(long loginTime);

    void onLoginSuccess(long loginTime);

    void onLoginFailed(long loginTime);

    void onHandshakeStart(long handshakeTime);

    void onHandshakeTimeout(long handshakeTime);

    void onHandshakeCancel(long handshakeTime, long cost);

    void onHandshakeFailed(long handshakeTime, long cost);

    void onHandshakeSuccess(long handshakeTime, long cost);

    void onConnectStart(String host, int port);

    void onConnectTimeout(Throwable throwable, long connectTime);

    /**
     * The first argument is a reason text, yet LoggingConnStateListener prints it under the host
     * label.
     */
    void onConnectCanceled(String reason, int port, long previousTime);

    void onConnectFailed(Throwable cause, long connectTime);

    void onConnectSuccess(String host, int port, long connectTime);

    void onChannelActive();

    void onChannelRead(TcpProtocol msg);

    void onChannelInactive();

    void onExceptionCaught(Throwable throwable);

    void onUserEvent(Object userEvent);
}
