/*
 * Decodes one frame buffer into a TcpProtocol message. It reads the fields in the same order and
 * widths that FrameEncoder writes them, then the body, then the length-prefixed header only when
 * the mark's flag bit is set. It emits one message per frame.
 */
package tcpping.handler.message.body;

import com.wellara.luban.tcpping.conn.codec.uint.UInt16;

import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.MessageToMessageDecoder;

import tcpping.handler.type.ProtocolMark;
import tcpping.handler.type.VarLong;
import tcpping.protocol.TcpProtocol;
import tcpping.protocol.constant.FlagChecks;

/**
 * Reads one frame (see FrameEncoder) into a message: its fields, body and header JSON.
 */
public class BodyDecoder extends MessageToMessageDecoder<ByteBuf> {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf frame, List<Object> out) {
        TcpProtocol msg = new TcpProtocol();
        msg.mark = ProtocolMark.readFrom(frame);
        msg.version = UInt16.readFrom(frame);
        msg.basic = ProtocolMark.readFrom(frame);
        msg.cmd = UInt16.readFrom(frame);
        msg.seq = UInt16.readFrom(frame);
        msg.uid = VarLong.readFrom(frame);
        msg.session = VarLong.readFrom(frame);
        msg.rescode = UInt16.readFrom(frame);
        msg.bodyLength = UInt16.readFrom(frame);
        // The body length is an unsigned 2-byte count, so this array holds 0 to 65535 bytes; the
        // same bytes are also kept as UTF-8 text.
        msg.body = new byte[msg.bodyLength.intValue()];
        frame.readBytes(msg.body);
        msg.text = new String(msg.body, TcpProtocol.UTF8_CHARSET);
        if (FlagChecks.isFlagSet(msg.mark.intValue())) {
            msg.headLen = VarLong.readFrom(frame);
            // intValue is the unsigned 4-byte length cast to int, so a length above 2147483647
            // reads as negative. Either that or a length past the remaining bytes throws
            // CorruptedFrameException before the array is allocated.
            if (msg.headLen.intValue < 0 || msg.headLen.intValue > frame.readableBytes()) {
                throw new CorruptedFrameException("header length out of range: " + msg.headLen.intValue);
            }
            msg.header = new byte[msg.headLen.intValue];
            frame.readBytes(msg.header);
            msg.headerInJson = new String(msg.header, TcpProtocol.UTF8_CHARSET);
        }
        out.add(msg);
    }
}
