package app.tcp.listener;

import tcpping.protocol.InkeProtocol;

/**
 * Receives each decoded InkeProtocol frame read from the channel.
 */
public interface MessageListener {
    void onMessage(InkeProtocol msg);
}
