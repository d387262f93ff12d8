package app.tcp.listener;

import tcpping.protocol.TcpProtocol;

/**
 * Receives each decoded TcpProtocol frame read from the channel.
 */
public interface MessageListener {
    void onMessage(TcpProtocol msg);
}
