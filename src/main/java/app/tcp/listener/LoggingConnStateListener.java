/*
 * ConnStateListener that turns every callback into one log line on a TcpLogger. Each line is at
 * debug level except caught exceptions, which are logged as warnings. A null logger given to the
 * constructor is replaced by TcpLogger.DEFAULT_LOGGER, so the field is never null. Every message
 * string is built with String.format or concatenation before the logger is called.
 */
package app.tcp.listener;

import tcpping.protocol.TcpProtocol;
import tcpping.util.TcpLogger;

import java.util.Locale;

public class LoggingConnStateListener implements ConnStateListener {
    public final TcpLogger logger;

    public LoggingConnStateListener(TcpLogger logger) {
        this.logger = logger != null ? logger : TcpLogger.DEFAULT_LOGGER;
    }

    @Override
    public void onConnectStart(String host, int port) {
        // The port is printed under the label ip. Locale.ENGLISH keeps the %d digits in ASCII
        // whatever the default locale is.
        logger.debug(String.format(Locale.ENGLISH, "Conn State: onConnectStart --> host=%s, ip=%d", host, port));
    }

    @Override
    public void onConnectSuccess(String host, int port, long previousTime) {
        // previousTime is the interface's connectTime argument and is printed as cost.
        logger.debug(String.format(Locale.ENGLISH, "Conn State: onConnectSuccess --> host=%s, ip=%d, cost=%d", host, port, previousTime));
    }

    @Override
    public void onLoginStart() {
        logger.debug("Conn State: onLoginStart");
    }

    @Override
    public void onLoginCancel(long loginTime) {
        logger.debug("Conn State: onLoginCancel --> cost=" + loginTime);
    }

    @Override
    public void onLoginTimeout(long loginTime) {
        logger.debug("Conn State: onLoginTimeout --> cost=" + loginTime);
    }

    @Override
    public void onLoginSuccess(long loginTime) {
        logger.debug("Conn State: onLoginSuccess --> " + loginTime);
    }

    @Override
    public void onLoginFailed(long loginTime) {
        // loginTime is received but left out of the line.
        logger.debug("Conn State: onLoginFailed");
    }

    @Override
    public void onHandshakeStart(long handshakeTime) {
        // The handshakeTime value is printed under the label uid.
        logger.debug("Conn State: onHandshakeStart --> uid = " + handshakeTime);
    }

    @Override
    public void onHandshakeTimeout(long handshakeTime) {
        logger.debug("Conn State: onHandshakeTimeout --> cost = " + handshakeTime);
    }

    @Override
    public void onHandshakeCancel(long handshakeTime, long cost) {
        // No locale is passed here, but %s prints each boxed long through toString, so the digits
        // are not localized.
        logger.debug(String.format("Conn State: onHandshakeCancel --> uid=%s, cost=%s", handshakeTime, cost));
    }

    @Override
    public void onHandshakeFailed(long handshakeTime, long cost) {
        logger.debug(String.format("Conn State: onHandshakeFailed --> uid=%s, cost=%s", handshakeTime, cost));
    }

    @Override
    public void onHandshakeSuccess(long handshakeTime, long cost) {
        logger.debug(String.format("Conn State: onHandshakeSuccess --> uid=%s, cost=%s", handshakeTime, cost));
    }

    @Override
    public void onConnectCanceled(String reason, int port, long previousTime) {
        // The reason string fills the host slot of the line.
        logger.debug(String.format(Locale.ENGLISH, "Conn State: onConnectCanceled --> host=%s, ip=%d, cost=%d", reason, port, previousTime));
    }

    @Override
    public void onConnectFailed(Throwable cause, long previousTime) {
        logger.debug(String.format(Locale.ENGLISH, "Conn State: onConnectFailed --> cause=%s, cost=%d", cause, previousTime));
    }

    @Override
    public void onConnectTimeout(Throwable cause, long previousTime) {
        logger.debug("Conn State: onConnectTimeout --> " + cause + ", cost = " + previousTime);
    }

    @Override
    public void onChannelActive() {
        logger.debug("Conn State: onChannel Active");
    }

    @Override
    public void onChannelRead(TcpProtocol msg) {
        // cmd, seq and session are read directly from the frame, so a null msg throws
        // NullPointerException here.
        logger.debug(String.format("onChannelRead: cmd=%s, seq=%s, session=%s", msg.cmd, msg.seq, msg.session));
    }

    @Override
    public void onChannelInactive() {
        logger.debug("Conn State: onChannel InActive");
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        // Concatenation logs only cause.toString(), not its stack trace.
        logger.warn("Conn State: onExceptionCaught --> " + cause);
    }

    @Override
    public void onUserEvent(Object userEvent) {
        logger.debug("Conn State: onUserEvent --> " + userEvent);
    }
}
