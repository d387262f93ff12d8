/*
 * Serializes an outbound InKeConnPacket into bytes through PacketCodec.encode, the outbound
 * counterpart of DecryptCodec; exceptions from encoding reach the caller unchanged.
 */
package g.t.m.a.c.d.b0.k.encrypt;

import app.net.channel.core.AbstractChannel;
import app.net.channel.core.pipeline.Handler2;
import codec.body.PacketCodec;
import packet.InKeConnPacket;

/**
 * <p/>
 * 对象del/ser
 */
public class EncryptCodec implements Handler2<InKeConnPacket, byte[]> {

    @Override
    public byte[] handle(AbstractChannel<?> channel, InKeConnPacket msg) throws Exception {
        return PacketCodec.encode(msg);
    }
}
