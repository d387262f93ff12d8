/*
 * Logs each incoming packet, tagged with the id of the channel it came on, and passes it on
 * unchanged.
 */
package app.net.comm.conn.sdk.impl.client.message.interceptor.inbound;

import app.net.channel.core.interceptor.Interceptor;
import app.sdk.link.client.conn.core.util.Logger;
import app.sdk.net.lib.conn.client.channel.ConnChannel;
import packet.InKeConnPacket;

/**
 * Logs each incoming packet with the channel it came on.
 */
public class InboundInterceptor implements Interceptor<InKeConnPacket> {
    public final ConnChannel channel;

    public InboundInterceptor(ConnChannel channel) {
        this.channel = channel;
    }

    @Override
    public InKeConnPacket intercept(InKeConnPacket packet) {
        // Returns the same packet so the next interceptor in the chain receives it.
        Logger.debug("Inbound", String.format("[%s] receive %s", channel.getId(), packet));
        return packet;
    }
}
