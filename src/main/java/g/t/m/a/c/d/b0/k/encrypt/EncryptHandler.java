/*
 * Encrypts the body of each outbound packet through EncryptBodyHelper and returns the same packet
 * object. The CryptoProvider comes from a supplier that is read each time a body is encrypted.
 */
package g.t.m.a.c.d.b0.k.encrypt;

import app.net.channel.core.AbstractChannel;
import app.net.channel.core.pipeline.Handler2;
import com.wellara.luban.comm.conn.core.crypto.CryptoProvider;
import codec.body.EncryptBodyHelper;
import packet.InKeConnPacket;
import java.util.function.Supplier;

/**
 * Body 加密
 */
public class EncryptHandler implements Handler2<InKeConnPacket, InKeConnPacket> {

    public final EncryptBodyHelper encryptor;

    public EncryptHandler(final Supplier<CryptoProvider> sink) {
        encryptor = new EncryptBodyHelper(new java.util.function.Function<byte[], byte[]>() {
            @Override
            public byte[] apply(byte[] body) {
                // When the supplier yields null, the body is returned unencrypted, so packets
                // still flow before a provider exists.
                final CryptoProvider loader = sink.get();
                return loader != null ? loader.encrypt(body) : body;
            }
        });
    }

    @Override
    public InKeConnPacket handle(AbstractChannel<?> channel, InKeConnPacket msg) throws Exception {
        return encode(channel, msg);
    }

    /**
     * Body 加密
     */
    public InKeConnPacket encode(AbstractChannel<?> channel, InKeConnPacket msg) throws Exception {
        try {
            encryptor.encrypt(msg);
        } catch (Exception e) {
            // Unlike the inbound handlers, this failure event carries no address, only the cause,
            // the packet and the channel type; the exception is then rethrown.
            channel.fireUserEvent(new EncryptBodyHelper.EncryptFailEvent(e, msg, channel.getType()));
            throw e;
        }
        return msg;
    }
}
