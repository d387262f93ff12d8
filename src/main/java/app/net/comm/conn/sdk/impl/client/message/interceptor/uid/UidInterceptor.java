/*
 * Sets the uid of each outgoing packet from the supplier at send time, so a later login or user
 * change is picked up.
 */
package app.net.comm.conn.sdk.impl.client.message.interceptor.uid;

import java.util.function.Supplier;

import app.net.channel.core.interceptor.Interceptor;
import app.sdk.link.client.conn.core.types.ConnectionConfig;
import packet.InKeConnPacket;

/**
 * Writes the user's uid into each outgoing packet.
 */
public class UidInterceptor implements Interceptor<InKeConnPacket> {
    public final Supplier<Long> uid;

    public UidInterceptor(Supplier<Long> uid) {
        this.uid = uid;
    }

    @Override
    public InKeConnPacket intercept(InKeConnPacket packet) {
        // The supplier is called for every packet; ConnectionConfig.toUid converts its Long into
        // the packet's uid form.
        packet.uid = ConnectionConfig.toUid(uid.get());
        return packet;
    }
}
