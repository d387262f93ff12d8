// Stand-in for the maker's long-connection server, which can't be had: a small netty server on 127.0.0.1 that speaks
// the protocol as the client code defines it (the 24-byte header with the JSON header section, the RSA handshake that
// carries the random key, the RC4 session key, gzip on downlink, login, heartbeat). It checks what it receives and
// answers from it; ConnControlHandler can make it close its links or refuse the handshake or the login.
package standin;

import app.sdk.link.client.conn.core.constants.ActionType;
import app.sdk.link.client.conn.core.constants.BusinessType;
import app.sdk.link.client.conn.core.constants.ResultCodes;
import app.sdk.link.client.conn.core.util.ByteUtil;
import codec.body.PacketCodec;
import com.wellara.luban.comm.conn.core.crypto.CryptoCodec;
import com.wellara.luban.comm.conn.core.crypto.CryptoProvider;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import packet.InKeConnPacket;
import packet.LengthFieldFrameDecoder;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.util.concurrent.DefaultThreadFactory;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

import org.json.JSONObject;

public final class ConnStandInServer {
    /** The key pair of the test run: its public half and id are the manifest's luban_comm_rsa_* meta-data. */
    static final int RSA_KEY_ID = 7;
    static final String RSA_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALgb4SjpIcMF9HR4w8UZH+W7oQsgtXl6urNEnLruXG+wdtnHfP2Q8eyEvqJzaaE2ueO5jl9csZZ5eNgy3u6b1XvjxRuT0uad2xY0AugEUZMnbSWDnj5OVei/a1gNZFYaG6vqkmw77HLSo0Ml7uWsRvYMlMgY7SsBDbQE6GeGVl9xAgMBAAECgYACdUTVUf+EZhD0eSRL/mDhpVaqGl6x54SUnibljAcp6pY7pCE0FXpVaRROgPH5GAz1UGXpOgiY9Lg7UrqNPwFjpz2WMQz4OcR5ZRZujZFutJdQmDmS7xdK5ajEaf8v8zj00tBESdF654dcPmSqCpdyQByZj6qV4ExhrjbWscZX/QJBAO3dl/03Dm/D17CHPoe2A89+8HcBM2HgEjh3quhBivSFMNNuKe4dFp7XzRwEWHrxzrYPMutBVvHwRYL8iENoyMMCQQDGJR7B3LbnYFbs3AXweF8P87Y1O0b/tCjA+q02zoxqqXwJEmHgdL6A9Me8/zJrtEkc7dV3WzZlpAVM0GWqMdO7AkEA1cFC6oxlbs6hr8N5z98jgX3jfi4YDKad+Ryg+2KbCq3+eKIRECgXwdrQOZM2KBXQ2w7BhWQMTBLNhK6HjXxGnQJAdExhSyQC7rcrDgbuLYBZO4GuFnxeZcMWkH4RoLOG0yv7M0/oxtd+4S3K9nFK5NCCgUpPGqkcuneU7Mr8gPKR9QJBAMTjq3Tj4AxCT0ezwoNfePGl+vQsaCMgwMfNVZg4W08Bl55DW/cFZswRNZIPYgQSdm+CxEyaZdVNQtJIb+78XfA=";
    /** The link_session the config hands out and the server expects back. */
    static final int LINK_SESSION = 20240601;

    /** How the server answers a handshake ("answer", "refuse", "silent") and a login ("answer", "refuse"). */
    static volatile String handshakeMode = "answer";
    static volatile String loginMode = "answer";

    private static final ChannelGroup links = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private static final AtomicInteger gids = new AtomicInteger();
    /** Logins answered with success, over all links. */
    static final AtomicInteger logins = new AtomicInteger();
    private static Channel server;

    private ConnStandInServer() {
    }

    /** Starts the server once per class loader, on a free port of 127.0.0.1. */
    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        NioEventLoopGroup group = new NioEventLoopGroup(1, new DefaultThreadFactory("stand-in-conn", true));
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        links.add(ch);
                        ch.pipeline().addLast(new Frames(), new Link());
                    }
                })
                .bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).syncUninterruptibly().channel();
    }

    public static synchronized int port() {
        ensureStarted();
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    /** Closes every open link, as a server restart would; returns how many. */
    public static int closeLinks() {
        int open = links.size();
        links.close().awaitUninterruptibly();
        return open;
    }

    public static int linkCount() {
        return links.size();
    }

    /** Frames by the client's own length rule (20 + body, + 4 + header when the mark's bit 7 is set). */
    private static final class Frames extends ByteToMessageDecoder {
        private final LengthFieldFrameDecoder lengths = new LengthFieldFrameDecoder();

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
            int length = lengths.getFrameLength(in.nioBuffer(in.readerIndex(), in.readableBytes()));
            if (length > 0 && in.readableBytes() >= length) {
                byte[] frame = new byte[length];
                in.readBytes(frame);
                out.add(PacketCodec.decode(frame));
            }
        }
    }

    /** One client link: handshake first, then login, then heartbeats. */
    private static final class Link extends SimpleChannelInboundHandler<InKeConnPacket> {
        private CryptoProvider session;
        private long uid;
        private boolean loggedIn;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, InKeConnPacket packet) throws Exception {
            if (ActionType.handshake.equals(packet.cmd)) {
                handshake(ctx, packet);
            } else if (session == null) {
                ctx.close();
            } else if (ActionType.LOGIN.equals(packet.cmd)) {
                login(ctx, packet);
            } else if (ActionType.heartbeat.equals(packet.cmd) && loggedIn) {
                ctx.writeAndFlush(reply(packet, ResultCodes.SUCCESS, null));
            } else {
                ctx.writeAndFlush(reply(packet, UInt16.of(404), null));
            }
        }

        /** Body: [u16 version][u8 key id][RSA([u16 n][md5(uid::SIGNATURE_SALT)][u16 n][random key])]. */
        private void handshake(ChannelHandlerContext ctx, InKeConnPacket packet) throws Exception {
            if ("silent".equals(handshakeMode)) {
                return;
            }
            ByteBuffer body = ByteBuffer.wrap(packet.getBody());
            UInt16.read(body);
            int keyId = body.get() & 0xFF;
            byte[] sealed = new byte[body.remaining()];
            body.get(sealed);
            ByteBuffer plain = ByteBuffer.wrap(rsaDecrypt(sealed));
            String signature = text(plain);
            String randomKey = text(plain);
            uid = packet.uid.unsignedValue();
            boolean valid = keyId == RSA_KEY_ID && randomKey.length() == 8
                    && signature.equals(ByteUtil.digest(uid + "::SIGNATURE_SALT"))
                    && "true".equals(packet.getHeaderJson() == null ? null : packet.getHeaderJson().optString("re-ack"));
            if (!valid || "refuse".equals(handshakeMode)) {
                ctx.writeAndFlush(reply(packet, UInt16.of(401), null));
                return;
            }
            String key = ByteUtil.randomString(8);
            byte[] answer = CryptoCodec.encrypt(new JSONObject().put("key", key).toString().getBytes(StandardCharsets.UTF_8), randomKey);
            ctx.writeAndFlush(reply(packet, ResultCodes.SUCCESS, answer));
            session = new CryptoProvider(key);
        }

        /** Body (session cipher): {"uid", "bus_buf": atom info, "gid"?}; header {"proto-type": "tcp"}. */
        private void login(ChannelHandlerContext ctx, InKeConnPacket packet) throws Exception {
            JSONObject envelope = new JSONObject(new String(session.decrypt(packet.getBody()), StandardCharsets.UTF_8));
            boolean valid = envelope.getLong("uid") == uid && envelope.optJSONObject("bus_buf") != null
                    && packet.session.length == LINK_SESSION
                    && "tcp".equals(packet.getHeaderJson() == null ? null : packet.getHeaderJson().optString("proto-type"));
            if (!valid || "refuse".equals(loginMode)) {
                loggedIn = false;
                ctx.writeAndFlush(reply(packet, UInt16.of(403), downlink(new JSONObject().put("retcode", 403))));
                return;
            }
            loggedIn = true;
            logins.incrementAndGet();
            String gid = envelope.optString("gid", "");
            if (gid.isEmpty()) {
                gid = "gid-" + uid + "-" + gids.incrementAndGet();
            }
            ctx.writeAndFlush(reply(packet, ResultCodes.SUCCESS, downlink(new JSONObject().put("gid", gid).put("retcode", 0))));
        }

        /** Downlink bodies are gzip, then the session cipher. */
        private byte[] downlink(JSONObject json) throws Exception {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
                zip.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            return session.encrypt(bytes.toByteArray());
        }

        private static ByteBuf reply(InKeConnPacket request, UInt16 rescode, byte[] body) {
            InKeConnPacket answer = new InKeConnPacket(request);
            answer.mark = BusinessType.DEFAULT;
            answer.rescode = rescode;
            answer.setBody(body == null ? InKeConnPacket.EMPTY_BODY : body, false);
            answer.setHeaderText("");
            return Unpooled.wrappedBuffer(PacketCodec.encode(answer));
        }

        private static String text(ByteBuffer buffer) {
            byte[] bytes = new byte[UInt16.read(buffer).getValue()];
            buffer.get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        private static byte[] rsaDecrypt(byte[] sealed) throws Exception {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(RSA_PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(sealed);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.err.println("stand-in conn: " + cause);
            ctx.close();
        }
    }
}
