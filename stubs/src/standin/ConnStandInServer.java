// Stand-in for the maker's long-connection server, which can't be had: a small netty server on 127.0.0.1 that speaks
// the protocol as the client code defines it (the 24-byte header with the JSON header section, the RSA handshake that
// carries the random key, the RC4 session key, gzip on downlink, login, heartbeat). It checks what it receives and
// answers from it; ConnControlHandler can make it close its links or refuse the handshake or the login.
// Messages: a send (COMMON) is answered with {"uid", "echo": its payload}, after the payload's "delay_ms" if it has
// one; a subscribe / unsubscribe is recorded per link (or refused); messages posted for a subscription (control step)
// are kept with a msg-id and sent as MESSAGE packets to the links subscribed to it; a sync-history (LIVE_ID) sends the
// link that subscription's messages again; the HTTP backup (ConnBackupHandler) fetches them too. Pushes (control step)
// go to every logged-in link as PUSH packets; one with a taskid asks for an ack, and each PUSH_ACK is recorded and
// answered with PUSH_ACK_RESPONSE (unless acks are to go unanswered).
package standin;

import app.sdk.link.client.conn.core.constants.ActionType;
import app.sdk.link.client.conn.core.constants.BusinessType;
import app.sdk.link.client.conn.core.constants.DefaultMarks;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

import org.json.JSONArray;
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
    /** How the server answers a subscribe ("answer", "refuse") and a push ack ("answer", "silent"). */
    static volatile String subscribeMode = "answer";
    static volatile String ackMode = "answer";

    /** Messages posted per subscription id, in order: {"msg-id", "body"}. */
    static final Map<String, List<JSONObject>> history = new ConcurrentHashMap<>();
    /** The taskids of the push acks received, in order. */
    static final List<String> acks = new CopyOnWriteArrayList<>();
    /** Sends answered, over all links. */
    static final AtomicInteger sends = new AtomicInteger();
    private static final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis());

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
        ImApiHandler.pusher = (uid, payload) -> {
            try {
                sendTo(uid, new JSONObject(payload));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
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

    /** Keeps a message for a subscription and sends it to the links subscribed to it; returns how many. */
    static int postMessage(String subscribeId, JSONObject body) throws Exception {
        JSONObject message = new JSONObject().put("msg-id", msgIds.incrementAndGet()).put("body", body);
        history.computeIfAbsent(subscribeId, id -> new CopyOnWriteArrayList<>()).add(message);
        int sent = 0;
        for (Channel link : links) {
            Link handler = link.pipeline().get(Link.class);
            if (handler != null && handler.subscriptions.contains(subscribeId)) {
                handler.sendMessage(link, message);
                sent++;
            }
        }
        return sent;
    }

    /** Sends a message to every link logged in as that uid (the IM server's pushes to a user); returns how many. */
    static int sendTo(long uid, JSONObject body) throws Exception {
        JSONObject message = new JSONObject().put("msg-id", msgIds.incrementAndGet()).put("body", body);
        int sent = 0;
        for (Channel link : links) {
            Link handler = link.pipeline().get(Link.class);
            if (handler != null && handler.loggedIn && handler.uid == uid) {
                handler.sendMessage(link, message);
                sent++;
            }
        }
        return sent;
    }

    /** Sends a push to every logged-in link (with a taskid: one that asks for an ack); returns how many. */
    static int push(JSONObject item, String taskId, long msgId) throws Exception {
        if (taskId != null) {
            item.put("needack", true).put("taskid", taskId);
        }
        int sent = 0;
        for (Channel link : links) {
            Link handler = link.pipeline().get(Link.class);
            if (handler != null && handler.loggedIn) {
                InKeConnPacket packet = downlinkPacket(ActionType.PUSH, msgId);
                packet.basic = taskId != null ? DefaultMarks.ACK : DefaultMarks.DEFAULT;
                packet.setBody(handler.downlink(new JSONObject().put("ps", new JSONArray().put(item))), false);
                link.writeAndFlush(Unpooled.wrappedBuffer(PacketCodec.encode(packet)));
                sent++;
            }
        }
        return sent;
    }

    static long nextMsgId() {
        return msgIds.incrementAndGet();
    }

    /** The subscription ids of the open links. */
    static Set<String> subscribed() {
        Set<String> ids = new TreeSet<>();
        for (Channel link : links) {
            Link handler = link.pipeline().get(Link.class);
            if (handler != null) {
                ids.addAll(handler.subscriptions);
            }
        }
        return ids;
    }

    /** A server-initiated packet: seq 0 (the client's requests use 1..65534), the msg-id in the header. */
    static InKeConnPacket downlinkPacket(UInt16 cmd, long msgId) throws Exception {
        InKeConnPacket packet = new InKeConnPacket();
        packet.mark = BusinessType.DEFAULT;
        packet.version = app.sdk.link.client.conn.core.constants.ProtocolDefaults.VERSION;
        packet.basic = DefaultMarks.DEFAULT;
        packet.cmd = cmd;
        packet.seq = UInt16.of(0);
        packet.uid = app.sdk.link.client.conn.core.types.ConnectionConfig.toUid(0L);
        packet.session = app.sdk.link.client.conn.core.types.ConnectionConfig.of(LINK_SESSION);
        packet.rescode = ResultCodes.SUCCESS;
        packet.setHeaderText(new JSONObject().put("msg-id", msgId).toString());
        return packet;
    }

    /** Subscribe body: [u16 action][u16 n]domain[u16 n]group[u16 n]topic[u16 n]id; answers {action, id}. */
    static Object[] subscribeBody(byte[] body) {
        ByteBuffer buffer = ByteBuffer.wrap(body);
        UInt16 action = UInt16.read(buffer);
        Link.text(buffer);
        Link.text(buffer);
        Link.text(buffer);
        return new Object[]{action, Link.text(buffer)};
    }

    static byte[] gzip(JSONObject json) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
            zip.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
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
        private volatile boolean loggedIn;
        final Set<String> subscriptions = ConcurrentHashMap.newKeySet();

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
            } else if (ActionType.COMMON.equals(packet.cmd) && loggedIn) {
                send(ctx, packet);
            } else if (ActionType.SUBSCRIBE.equals(packet.cmd) && loggedIn) {
                subscribe(ctx, packet);
            } else if (ActionType.LIVE_ID.equals(packet.cmd) && loggedIn) {
                String id = packet.getHeaderJson() == null ? "" : packet.getHeaderJson().optString("liveid");
                for (JSONObject message : history.getOrDefault(id, new ArrayList<>())) {
                    sendMessage(ctx.channel(), message);
                }
            } else if (ActionType.PUSH_ACK.equals(packet.cmd) && loggedIn) {
                pushAck(ctx, packet);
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

        /** Body (session cipher): {"uid", "bus_buf": payload, "gid"?}; the reply echoes the payload. */
        private void send(ChannelHandlerContext ctx, InKeConnPacket packet) throws Exception {
            JSONObject envelope = new JSONObject(new String(session.decrypt(packet.getBody()), StandardCharsets.UTF_8));
            JSONObject payload = envelope.optJSONObject("bus_buf");
            if (envelope.optLong("uid") != uid || payload == null) {
                ctx.writeAndFlush(reply(packet, UInt16.of(400), null));
                return;
            }
            ByteBuf answer = reply(packet, ResultCodes.SUCCESS, downlink(new JSONObject().put("uid", uid).put("echo", payload)));
            sends.incrementAndGet();
            ctx.executor().schedule(() -> ctx.writeAndFlush(answer), payload.optLong("delay_ms"), TimeUnit.MILLISECONDS);
        }

        /** Body (session cipher): the subscribe body; header {"long-uid"}. Actions 0x100/0x300 add, 0x200 removes. */
        private void subscribe(ChannelHandlerContext ctx, InKeConnPacket packet) {
            Object[] request = subscribeBody(session.decrypt(packet.getBody()));
            boolean valid = packet.getHeaderJson() != null && packet.getHeaderJson().optLong("long-uid") == uid;
            if (!valid || "refuse".equals(subscribeMode)) {
                ctx.writeAndFlush(reply(packet, UInt16.of(403), null));
                return;
            }
            if (UInt16.of(0x200).equals(request[0])) {
                subscriptions.remove((String) request[1]);
            } else {
                subscriptions.add((String) request[1]);
            }
            ctx.writeAndFlush(reply(packet, ResultCodes.SUCCESS, null));
        }

        /** Body (session cipher): {"uid", "bus_buf": [{"taskid"}]}; answered with PUSH_ACK_RESPONSE {"acks": [...]}. */
        private void pushAck(ChannelHandlerContext ctx, InKeConnPacket packet) throws Exception {
            JSONObject envelope = new JSONObject(new String(session.decrypt(packet.getBody()), StandardCharsets.UTF_8));
            JSONArray items = envelope.optJSONArray("bus_buf");
            for (int i = 0; items != null && i < items.length(); i++) {
                acks.add(items.getJSONObject(i).getString("taskid"));
            }
            if ("answer".equals(ackMode) && items != null) {
                InKeConnPacket answer = new InKeConnPacket(packet);
                answer.cmd = ActionType.PUSH_ACK_RESPONSE;
                answer.basic = DefaultMarks.DEFAULT;
                ByteBuf frame = reply(answer, ResultCodes.SUCCESS, downlink(new JSONObject().put("acks", items)));
                ctx.writeAndFlush(frame);
            }
        }

        void sendMessage(Channel link, JSONObject message) throws Exception {
            InKeConnPacket packet = downlinkPacket(ActionType.MESSAGE, message.getLong("msg-id"));
            packet.setBody(downlink(message.getJSONObject("body")), false);
            link.writeAndFlush(Unpooled.wrappedBuffer(PacketCodec.encode(packet)));
        }

        /** Downlink bodies are gzip, then the session cipher. */
        byte[] downlink(JSONObject json) throws Exception {
            return session.encrypt(gzip(json));
        }

        private static ByteBuf reply(InKeConnPacket request, UInt16 rescode, byte[] body) {
            InKeConnPacket answer = new InKeConnPacket(request);
            answer.mark = BusinessType.DEFAULT;
            answer.rescode = rescode;
            answer.setBody(body == null ? InKeConnPacket.EMPTY_BODY : body, false);
            answer.setHeaderText("");
            return Unpooled.wrappedBuffer(PacketCodec.encode(answer));
        }

        static String text(ByteBuffer buffer) {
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
