/*
 * Netty inbound decoder that splits the TCP byte stream into frames, using a packet.FrameDecoder
 * to read each frame's length. ByteToMessageDecoder calls decode as bytes accumulate. Each call
 * emits at most one frame, and ByteToMessageDecoder calls again while input is consumed, so
 * several buffered frames come out of one read.
 */
package conn.tcp.handler.decode;

import conn.tcp.handler.ConnHandler;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.nio.ByteBuffer;
import java.util.List;

public class FrameDecoder extends ByteToMessageDecoder implements ConnHandler {

    public final packet.FrameDecoder frameParser;

    public FrameDecoder(packet.FrameDecoder frameParser) {
        this.frameParser = frameParser;
    }

    //只有字节长度超过frame的长度，才返回结果。
    public ByteBuf decodeFrame(ByteBuf in) {

        if (in.readableBytes() < 1) {
            return null;
        }

        final int readerIndex = in.readerIndex();
        final int remindBytes = in.readableBytes();

        // A view of the readable bytes (heap or direct, pooled or not); the parser sees bytes from
        // readerIndex on.
        ByteBuffer inBuffer = in.nioBuffer(readerIndex, remindBytes);
        // The parser sees the bytes from the reader index on; a length of zero or less is treated
        // like too few bytes, so nothing is consumed.
        int frameLength = frameParser.getFrameLength(inBuffer);

        if (frameLength <= 0) {
            return null;

        } else if (remindBytes < frameLength) {
            //数据包接收不完整，暂时不处理
            return null;
        }

        // retainedSlice shares memory and adds a reference, so the frame outlives the cumulation
        // buffer. Example: 10 readable bytes and length 4 emit bytes 0–3 and leave 6.
        ByteBuf frame = in.retainedSlice(readerIndex, frameLength);
        in.readerIndex(readerIndex + frameLength);
        return frame;
    }

    //由Netty内部调用 channel有read动作就会回调
    @Override
    public void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {

        ByteBuf frame = decodeFrame(in);
        if (frame != null) {
            out.add(frame);
        }
    }
}
