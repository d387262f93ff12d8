/*
 * Exercises the connection packet codec at three levels: byte encoding and decoding of one packet,
 * length-based framing of a Netty buffer, and the outbound pipeline's response when the cipher
 * throws. The packet helper fixes every field value so encoded sizes can be asserted; only the
 * mark argument varies between calls.
 */
package codec.body;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.net.channel.core.event.ChannelEventListener;
import app.net.channel2.ChannelBuilder;
import app.sdk.link.client.conn.core.constants.ActionType;
import app.sdk.link.client.conn.core.constants.BusinessType;
import app.sdk.link.client.conn.core.types.ConnectionConfig;
import app.sdk.link.client.conn.core.types.PacketMark;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.crypto.CryptoProvider;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import conn.tcp.TcpChannel;
import conn.tcp.handler.decode.FrameDecoder;
import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import packet.InKeConnPacket;
import packet.LengthFieldFrameDecoder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {
    /**
     * seq 65534 and uid 4000000000 lie above the signed 16-bit and 32-bit maximums, so the round
     * trip shows both are kept as unsigned values.
     */
    private static InKeConnPacket packet(int mark) throws Exception {
        InKeConnPacket packet = new InKeConnPacket();
        packet.mark = PacketMark.of(mark);
        packet.cmd = ActionType.LOGIN;
        packet.seq = UInt16.of(65534);
        packet.uid = ConnectionConfig.of(4000000000L);
        packet.session = ConnectionConfig.of(7);
        packet.setBodyJson(new JSONObject().put("uid", 1));
        packet.setHeaderJson(new JSONObject().put("proto-type", "tcp"));
        return packet;
    }

    @Test
    public void roundTripKeepsEveryFieldAndTheHeaderOnlyWithTheMarkBit() throws Exception {
        byte[] withHeader = PacketCodec.encode(packet(BusinessType.DEFAULT.getValue()));
        InKeConnPacket decoded = PacketCodec.decode(withHeader);
        assertEquals(UInt16.of(65534), decoded.seq);
        assertEquals(4000000000L, decoded.uid.unsignedValue());
        assertEquals("{\"uid\":1}", decoded.getBodyText());
        assertEquals("tcp", decoded.getHeaderJson().getString("proto-type"));
        // The 9 matches the length of the body text {"uid":1}, and the last 20 matches the header
        // JSON {"proto-type":"tcp"}. With mark 0x09 the encoding is only 20 + 9 bytes and decodes
        // with a null header.
        assertEquals(20 + 9 + 4 + 20, withHeader.length);

        byte[] bare = PacketCodec.encode(packet(0x09));
        assertEquals(20 + 9, bare.length);
        assertNull(PacketCodec.decode(bare).getHeaderJson());
    }

    @Test
    public void frameLengthWaitsForTheWholeFrameAndReadsPooledDirectBuffers() throws Exception {
        byte[] frame = PacketCodec.encode(packet(BusinessType.DEFAULT.getValue()));
        ByteBuf in = PooledByteBufAllocator.DEFAULT.directBuffer();
        // All but the last byte are written first, so decodeFrame must return null while the frame
        // is incomplete.
        in.writeBytes(frame, 0, frame.length - 1);
        FrameDecoder decoder = new FrameDecoder(new LengthFieldFrameDecoder());
        assertNull(decoder.decodeFrame(in));
        in.writeByte(frame[frame.length - 1]);
        // Four bytes of a following message are appended; after the frame is cut they must remain
        // unread in the input, as the readableBytes check of 4 confirms.
        in.writeBytes("next".getBytes(StandardCharsets.UTF_8));
        ByteBuf decoded = decoder.decodeFrame(in);
        byte[] bytes = new byte[decoded.readableBytes()];
        decoded.readBytes(bytes);
        assertArrayEquals(frame, bytes);
        assertEquals(4, in.readableBytes());
        // Pooled Netty buffers are reference-counted, so both the sliced frame and the input are
        // released to return them to the pool.
        decoded.release();
        in.release();
    }

    @Test
    public void aBodyTheCipherFailsOnIsNotSentAndTheChannelIsTold() throws Exception {
        // The test calls no connect on this channel; it serves only as the target of
        // handleOutbound and as the source of user events.
        TcpChannel<InKeConnPacket> channel = new TcpChannel<>(new Bootstrap(), new ConnSocketAddress("127.0.0.1", 1, 0));
        List<Object> events = new ArrayList<>();
        channel.addListener(new ChannelEventListener() {
            @Override
            public void onUserEvent(Object info) {
                events.add(info);
            }
        });
        // A provider whose encrypt always throws makes every body encryption fail.
        CryptoProvider broken = new CryptoProvider("key") {
            @Override
            public byte[] encrypt(byte[] data) {
                throw new IllegalStateException("cipher failed");
            }
        };
        // handleOutbound is expected to return null for the packet, and the first user event
        // reaching the listener must be an EncryptFailEvent.
        assertNull(new ChannelBuilder(null).buildPipeline(() -> broken).handleOutbound(channel, packet(BusinessType.DEFAULT.getValue())));
        assertTrue(events.get(0) instanceof EncryptBodyHelper.EncryptFailEvent);
    }
}
