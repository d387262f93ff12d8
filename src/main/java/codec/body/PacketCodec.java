/*
 * Serializes an InKeConnPacket to bytes and parses bytes back into one. The layout is the fixed
 * fields in a set order, then a UInt16 body length and the body, then a header length and header
 * only when the mark's header bit is set. encode sizes a single buffer from getTotalLength.
 * decodeFrom reads with relative gets from the buffer's current position, so consecutive packets
 * can be read from one ByteBuffer in turn.
 */
package codec.body;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.sdk.link.client.conn.core.constants.BusinessType;
import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.types.ConnectionConfig;
import app.sdk.link.client.conn.core.types.PacketMark;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PacketCodec {
    /**
     * The write order must match decodeFrom field for field. The body length is written before the
     * body.
     */
    public static byte[] encode(InKeConnPacket msg) throws RuntimeException {
        // The 4-byte header length is in getTotalLength but written only when the mark has the header bit.
        boolean hasHeader = BusinessType.hasHeader(msg.mark.getValue());
        // Example: with a 10-byte body and a 5-byte header under the header bit, 24 + 10 + 5 = 39
        // bytes are allocated. Without the bit headLen stays 0, giving 24 + 10 - 4 = 30.
        ByteBuffer buf = ByteBuffer.allocate(hasHeader ? msg.getTotalLength() : msg.getTotalLength() - 4);
        msg.mark.write(buf);
        msg.version.write(buf);
        msg.basic.write(buf);
        msg.cmd.write(buf);
        msg.seq.write(buf);
        msg.uid.write(buf);
        msg.session.write(buf);
        msg.rescode.write(buf);
        msg.getBodyLength().write(buf);
        buf.put(msg.getBody());
        byte[] header = msg.getHeader();
        // With the header bit set but a null header, the four header-length bytes stay zero
        // because allocate zero-fills, and decoding reads that as an empty header.
        if (hasHeader && header != null) {
            msg.getHeadLen().write(buf);
            buf.put(header);
        }
        return buf.array();
    }

    public static InKeConnPacket decode(byte[] bytes) throws RuntimeException {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return decodeFrom(buffer);
    }

    public static InKeConnPacket decodeFrom(ByteBuffer buffer) throws RuntimeException {
        InKeConnPacket msg = new InKeConnPacket();
        msg.mark = PacketMark.read(buffer);
        msg.version = UInt16.read(buffer);
        msg.basic = PacketMark.read(buffer);
        msg.cmd = UInt16.read(buffer);
        msg.seq = UInt16.read(buffer);
        msg.uid = ConnectionConfig.read(buffer);
        msg.session = ConnectionConfig.read(buffer);
        msg.rescode = UInt16.read(buffer);

        // buffer.get throws BufferUnderflowException when fewer bytes remain than the body length
        // just read.
        byte[] tempBody = new byte[UInt16.read(buffer).getValue()];
        buffer.get(tempBody);
        msg.setBody(tempBody, true);
        // The bit is taken from the mark just decoded, and setHeader checks the same bit, so the
        // header is kept on the packet.
        if (BusinessType.hasHeader(msg.mark.getValue())) {
            int headLength = ConnectionConfig.read(buffer).length;
            // A negative or oversized header length is rejected before any array is allocated.
            if (headLength < 0 || headLength > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] tempHeadeBytes = new byte[headLength];
            buffer.get(tempHeadeBytes);
            msg.setHeader(tempHeadeBytes, true);
        }
        return msg;
    }
}
