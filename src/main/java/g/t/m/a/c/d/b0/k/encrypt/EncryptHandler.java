package g.t.m.a.c.d.b0.k.encrypt;

import app.net.channel.core.AbstractChannel;
import app.net.channel.core.pipeline.Handler2;
import app.sdk.comm.net.core.protocol.crypto.CryptoProvider;
import codec.body.EncryptBodyHelper;
import app.sdk.comm.net.core.protocol.message.packet.ConnPacket;
import lib.common.function.MessageSink;

/**
 * Body 加密
 */
public class EncryptHandler implements Handler2<ConnPacket, ConnPacket> {

    public final EncryptBodyHelper encryptor;

    public EncryptHandler(final MessageSink<CryptoProvider> sink) {
        // The provider is read on each call; if the sink holds none, the body is sent as it is,
        // not encrypted.
        encryptor = new EncryptBodyHelper(new EncryptBodyHelper.CipherLoader() {
            @Override
            public byte[] encrypt(byte[] body) {
                final CryptoProvider loader = sink.get();
                return loader != null ? loader.encrypt(body) : body;
            }
        });
    }

    @Override
    public ConnPacket handle(AbstractChannel<?> channel, ConnPacket msg) throws Exception {
        return encode(channel, msg);
    }

    /**
     * Body 加密
     */
    public ConnPacket encode(AbstractChannel<?> channel, ConnPacket msg) throws Exception {
        try {
            encryptor.encrypt(msg);
        } catch (Exception e) {
            // Unlike the decrypt side, this event carries no address; the exception is rethrown
            // after listeners have run.
            channel.fireUserEvent(new EncryptBodyHelper.EncryptFailEvent(e, msg, channel.getType()));
            throw e;
        }
        return msg;
    }
}
