// Stand-in for the maker's tcp-ping server (the radar's TCP ping target), which can't be had: a netty server on
// 127.0.0.1 that speaks the tcpping protocol with the client's own frame codecs and ciphers. It checks each frame:
// the session the radar config hands out; the handshake (0x4003: version 1, the RSA key id, the token md5(uid +
// salt) and the nonce under the RSA key, the re-ack and long-uid headers), answered with a fresh session key under
// RC4(nonce); the login (0x4004: {"uid", "bus_buf"} under the session key, same uid); the ping (0x4000, after login),
// echoed with its seq. A refused frame is answered with a non-zero rescode and the reason as text. The RSA key pair
// is a setting of the run: the private key is the file below, the public key and its id the app's manifest meta-data.
package standin;

import app.tcp.ping.client.core.util.cipher.CipherAlgo;
import app.tcp.ping.client.core.util.cipher.KeyDerivation;

import com.wellara.luban.tcpping.conn.codec.uint.UInt16;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import org.json.JSONObject;

import tcpping.handler.decode.DecryptDecoder;
import tcpping.handler.decode.FrameDecoder;
import tcpping.handler.encode.EncryptEncoder;
import tcpping.handler.encode.FrameEncoder;
import tcpping.handler.message.body.BodyDecoder;
import tcpping.handshake.HandshakeRequest;
import tcpping.protocol.TcpProtocol;
import tcpping.protocol.constant.CommandCodes;

public final class TcpPingStandIn {
    public static final int PORT = 18301;
    /** The session that RadarConfigHandler's config gives the TCP ping. */
    public static final long SESSION = 7777;
    /** The id of the key pair, as the manifest's tcpping_rsa_key_id gives it to the app. */
    public static final int KEY_ID = 1;
    public static final String PRIVATE_KEY_FILE = "example/tcpping/rsa_private_key";

    private static final AtomicLong MSG_IDS = new AtomicLong();
    private static boolean started;

    private TcpPingStandIn() {
    }

    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                    Base64.getDecoder().decode(new String(Files.readAllBytes(Paths.get(PRIVATE_KEY_FILE)), StandardCharsets.US_ASCII).trim())));
            new ServerBootstrap().group(new NioEventLoopGroup(1)).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            Peer peer = new Peer(key);
                            ch.pipeline().addLast(new FrameEncoder(),
                                    new EncryptEncoder(b -> peer.cipher == null ? b : peer.cipher.encrypt(b)),
                                    new FrameDecoder(false), new BodyDecoder(),
                                    new DecryptDecoder(b -> peer.cipher == null ? b : peer.cipher.decrypt(b)), peer);
                        }
                    }).bind(InetAddress.getLoopbackAddress(), PORT).sync();
            started = true;
        } catch (Exception e) {
            System.err.println("tcp-ping stand-in: not started on port " + PORT + ": " + e);
        }
    }

    /** One client connection. */
    private static final class Peer extends SimpleChannelInboundHandler<TcpProtocol> {
        private final PrivateKey key;
        volatile CipherAlgo cipher;
        private boolean loggedIn;

        Peer(PrivateKey key) {
            this.key = key;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, TcpProtocol msg) throws Exception {
            if (msg.session.longValue() != SESSION) {
                reply(ctx, msg, 403, "unknown session " + msg.session);
            } else if (CommandCodes.cmdDisconnect.equals(msg.cmd)) {
                handshake(ctx, msg);
            } else if (CommandCodes.cmdHeartbeat.equals(msg.cmd)) {
                JSONObject login = cipher == null ? null : new JSONObject(msg.text);
                boolean ok = login != null && login.getLong("uid") == msg.uid.longValue() && login.getJSONObject("bus_buf") != null;
                loggedIn = ok;
                reply(ctx, msg, ok ? 0 : 401, ok ? "" : "login refused");
            } else if (CommandCodes.cmdConnect.equals(msg.cmd)) {
                if (loggedIn) {
                    reply(ctx, msg, 0, msg.body);
                } else {
                    reply(ctx, msg, 401, "not logged in");
                }
            } else {
                reply(ctx, msg, 404, "unknown cmd " + msg.cmd);
            }
        }

        private void handshake(ChannelHandlerContext ctx, TcpProtocol msg) throws Exception {
            JSONObject header = new JSONObject(msg.headerInJson);
            ByteBuf body = Unpooled.wrappedBuffer(msg.body);
            int version = body.readUnsignedShort();
            int keyId = body.readUnsignedByte();
            if (version != 1 || keyId != KEY_ID || !"true".equals(header.optString("re-ack"))
                    || header.optLong("long-uid", -1) != msg.uid.longValue()) {
                reply(ctx, msg, 400, "bad handshake: version " + version + ", key " + keyId + ", header " + header);
                return;
            }
            byte[] sealed = new byte[body.readableBytes()];
            body.readBytes(sealed);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, key);
            ByteBuf plain = Unpooled.wrappedBuffer(rsa.doFinal(sealed));
            String token = plain.readCharSequence(plain.readUnsignedShort(), StandardCharsets.UTF_8).toString();
            String nonce = plain.readCharSequence(plain.readUnsignedShort(), StandardCharsets.UTF_8).toString();
            if (!token.equals(HandshakeRequest.computeToken(msg.uid.longValue()))) {
                reply(ctx, msg, 401, "bad token");
                return;
            }
            String sessionKey = UUID.randomUUID().toString();
            reply(ctx, msg, 0, KeyDerivation.derive(new JSONObject().put("key", sessionKey).toString().getBytes(StandardCharsets.UTF_8), nonce));
            cipher = new CipherAlgo(sessionKey);
        }

        private void reply(ChannelHandlerContext ctx, TcpProtocol request, int rescode, String text) {
            reply(ctx, request, rescode, text.getBytes(StandardCharsets.UTF_8));
        }

        private void reply(ChannelHandlerContext ctx, TcpProtocol request, int rescode, byte[] body) {
            TcpProtocol answer = new TcpProtocol();
            answer.version = request.version;
            answer.cmd = request.cmd;
            answer.seq = request.seq;
            answer.uid = request.uid;
            answer.session = request.session;
            answer.rescode = UInt16.valueOf(rescode);
            answer.body = body;
            answer.headerInJson = "{\"msg-id\":" + MSG_IDS.incrementAndGet() + "}";
            ctx.writeAndFlush(answer);
        }
    }
}
