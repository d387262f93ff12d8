/*
 * Extends the send callback with acknowledgement notices: a bare ack, and one that carries the
 * reply packet.
 */
package app.net.channel.core.callback;

import packet.InKeConnPacket;

public interface AckListener extends FailureListener {

    public void onAck();

    public void onAckResult(InKeConnPacket packet);
}
