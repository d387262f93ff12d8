/*
 * Passes each inbound packet to UnzipBodyHelper to decompress its body, then returns the same
 * packet object. On any exception it fires an UnzipFailEvent with the channel type and with the ip
 * and port as strings, then rethrows.
 */
package g.t.m.a.c.d.b0.k.decrypt;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.net.channel.core.AbstractChannel;
import app.net.channel.core.pipeline.Handler2;
import g.t.m.a.c.d.b0.k.event.UnzipFailEvent;
import codec.body.UnzipBodyHelper;
import packet.InKeConnPacket;

/**
 * Body 解压
 *
 */
public class UnzipHandler implements Handler2<InKeConnPacket, InKeConnPacket> {

    /**
     * One helper is created with each handler instance and is shared by every packet that handler
     * processes.
     */
    public final UnzipBodyHelper unzipper = new UnzipBodyHelper();

    @Override
    public InKeConnPacket handle(AbstractChannel<?> channel, InKeConnPacket msg) throws Exception {
        return decode(channel, msg);
    }

    /**
     * Body 解压
     */
    public InKeConnPacket decode(AbstractChannel<?> channel, InKeConnPacket packet) throws Exception {
        try {
            unzipper.unzip(packet);
        } catch (Exception e) {
            final ConnSocketAddress address = channel.getAddress();
            channel.fireUserEvent(new UnzipFailEvent(e, packet, channel.getType(), address.ip, String.valueOf(address.port)));
            throw e;
        }
        return packet;
    }
}
