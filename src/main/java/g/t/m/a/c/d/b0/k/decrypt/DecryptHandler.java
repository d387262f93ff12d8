/*
 * Passes each inbound packet to DecryptBodyHelper to decrypt its body, then returns that same
 * packet object. The CryptoProvider comes from a supplier each time a body is processed, not once
 * at construction. A failure is reported to the channel as a DecryptFailEvent and then rethrown.
 */
package g.t.m.a.c.d.b0.k.decrypt;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.net.channel.core.AbstractChannel;
import app.net.channel.core.pipeline.Handler2;
import g.t.m.a.c.d.b0.k.event.DecryptFailEvent;
import com.wellara.luban.comm.conn.core.crypto.CryptoProvider;
import codec.body.DecryptBodyHelper;
import packet.InKeConnPacket;
import java.util.function.Supplier;

/**
 * Body 解密
 */
public class DecryptHandler implements Handler2<InKeConnPacket, InKeConnPacket> {

    public final DecryptBodyHelper decryptor;

    public DecryptHandler(final Supplier<CryptoProvider> sink) {
        decryptor = new DecryptBodyHelper(new java.util.function.Function<byte[], byte[]>() {
            @Override
            public byte[] apply(byte[] body) {
                // The supplier is read for every body, so a provider installed later is used;
                // while it yields null, the body bytes are returned as they are.
                final CryptoProvider loader = sink.get();
                return loader != null ? loader.decrypt(body) : body;
            }
        });
    }

    @Override
    public InKeConnPacket handle(AbstractChannel<?> channel, InKeConnPacket packet) throws Exception {
        return decode(channel, packet);
    }

    /**
     * Body 解密
     */
    public InKeConnPacket decode(AbstractChannel<?> channel, InKeConnPacket packet) throws Exception {
        try {
            decryptor.decrypt(packet);
        } catch (Exception e) {
            final ConnSocketAddress address = channel.getAddress();
            channel.fireUserEvent(new DecryptFailEvent(e, packet, channel.getType(), address.ip, String.valueOf(address.port)));
            // Rethrowing after the event means both the event listeners and the pipeline see the
            // error.
            throw e;
        }
        return packet;
    }
}
