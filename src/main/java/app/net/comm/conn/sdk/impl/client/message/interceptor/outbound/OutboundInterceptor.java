/*
 * Logs each outgoing packet and returns it unchanged for the next interceptor.
 */
package app.net.comm.conn.sdk.impl.client.message.interceptor.outbound;

import app.net.channel.core.interceptor.Interceptor;
import app.sdk.link.client.conn.core.util.Logger;
import packet.InKeConnPacket;

/**
 * Logs each outgoing packet.
 */
public class OutboundInterceptor implements Interceptor<InKeConnPacket> {
    @Override
    public InKeConnPacket intercept(InKeConnPacket packet) {
        Logger.debug("Outbound", "send " + packet);
        return packet;
    }
}
