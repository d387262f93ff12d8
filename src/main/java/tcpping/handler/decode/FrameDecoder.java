package tcpping.handler.decode;

import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import tcpping.protocol.constant.FlagChecks;

/**
 * Cuts the inbound bytes into frames (see FrameEncoder): 18 fixed bytes, the 2-byte body length and the body, and, when
 * the mark's bit 7 is set, the 4-byte header length and the header. singleDecode passes on one frame per read.
 */
public class FrameDecoder extends ByteToMessageDecoder {
    private static final int BODY_LENGTH_OFFSET = 18;

    public FrameDecoder(boolean singleDecode) {
        setSingleDecode(singleDecode);
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        int start = in.readerIndex();
        if (in.readableBytes() < BODY_LENGTH_OFFSET + 2) {
            return;
        }
        long length = BODY_LENGTH_OFFSET + 2 + in.getUnsignedShort(start + BODY_LENGTH_OFFSET);
        if (FlagChecks.isFlagSet(in.getUnsignedByte(start))) {
            if (in.readableBytes() < length + 4) {
                return;
            }
            length += 4 + in.getUnsignedInt(start + (int) length);
        }
        if (in.readableBytes() < length) {
            return;
        }
        out.add(in.readRetainedSlice((int) length));
    }
}
