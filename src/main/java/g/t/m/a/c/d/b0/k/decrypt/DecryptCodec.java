/*
 * Turns a raw inbound byte array into an InKeConnPacket by passing it to PacketCodec.decode; any
 * exception thrown while decoding reaches the caller unchanged.
 */
package g.t.m.a.c.d.b0.k.decrypt;

import app.net.channel.core.AbstractChannel;
import app.net.channel.core.pipeline.Handler2;
import codec.body.PacketCodec;
import packet.InKeConnPacket;

/**
 * 对象del/ser
 */
public class DecryptCodec implements Handler2<byte[], InKeConnPacket> {
    @Override
    public InKeConnPacket handle(AbstractChannel<?> channel, byte[] b) throws Exception {
        return PacketCodec.decode(b);
    }
}
