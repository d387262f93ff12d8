package app.net.conn.client.core.conn.channel.pipeline.send.queue;

import app.net.message.MessageFactory;
import packet.InKeConnPacket;

/**
 * Readies packets that leave outside the link (the HTTP backup): each gets a sequence number of its own.
 */
public class SendQueue {
    private final MessageFactory.SequentialIdGenerator ids = new MessageFactory.SequentialIdGenerator();

    public void prepare(InKeConnPacket packet) {
        if (packet.seq == null) {
            packet.seq = ids.generate();
        }
    }
}
