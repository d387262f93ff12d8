package tcpping.handler.encode;

import com.wellara.luban.tcpping.conn.codec.uint.UInt16;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import tcpping.handler.type.VarLong;
import tcpping.protocol.TcpProtocol;
import tcpping.protocol.constant.FlagChecks;

/**
 * Writes a message as one frame, big-endian: mark, version, basic, cmd, seq, uid, session, rescode, body length, body,
 * then, when the mark's bit 7 is set, the header length (4 bytes) and the header JSON (UTF-8).
 */
public class FrameEncoder extends MessageToByteEncoder<TcpProtocol> {

    @Override
    protected void encode(ChannelHandlerContext ctx, TcpProtocol msg, ByteBuf out) {
        boolean hasHeader = FlagChecks.isFlagSet(msg.mark.intValue());
        msg.header = hasHeader ? msg.headerInJson.getBytes(TcpProtocol.UTF8_CHARSET) : TcpProtocol.EMPTY_BYTES;
        msg.headLen = VarLong.valueOf(msg.header.length);
        msg.bodyLength = UInt16.valueOf(msg.body.length);
        msg.validate();
        msg.mark.writeTo(out);
        msg.version.writeTo(out);
        msg.basic.writeTo(out);
        msg.cmd.writeTo(out);
        msg.seq.writeTo(out);
        msg.uid.writeTo(out);
        msg.session.writeTo(out);
        msg.rescode.writeTo(out);
        msg.bodyLength.writeTo(out);
        out.writeBytes(msg.body);
        if (hasHeader) {
            msg.headLen.writeTo(out);
            out.writeBytes(msg.header);
        }
    }
}
