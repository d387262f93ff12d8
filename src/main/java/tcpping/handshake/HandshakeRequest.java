/*
 * Builds the handshake message sent on a new connection. The constructor fixes a random
 * 8-character nonce, a token derived from the connection id, and the protocol mark taken from the
 * configured RSA public key id. buildMessage wraps these into a TcpProtocol whose body is produced
 * by writeTo and whose JSON header gains a re-ack flag. The token and nonce travel only inside the
 * RSA-encrypted part of the body.
 */
package tcpping.handshake;

import android.text.TextUtils;

import com.wellara.luban.tcpping.conn.codec.uint.UInt16;

import tcpping.handler.type.ProtocolMark;
import app.tcp.config.TcpPingConfig;
import app.tcp.message.TcpPingConnMsgFactory;
import tcpping.protocol.TcpProtocol;
import tcpping.protocol.constant.CommandCodes;
import tcpping.util.CommonUtil;
import tcpping.util.LogUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONObject;

public class HandshakeRequest {

    public static final UInt16 defaultVersion = UInt16.valueOf(1);
    public static final Charset utf8 = Charset.forName("utf-8");
    public final TcpPingConnMsgFactory messageFactory;

    public final String nonce;

    public UInt16 version;
    public byte[] nonceBytes;
    public UInt16 nonceLength;
    public ProtocolMark codec;
    public byte[] tokenBytes;
    public UInt16 tokenLength;

    public final TcpPingConfig config;

    public HandshakeRequest(long connId, TcpPingConfig config, TcpPingConnMsgFactory messageFactory) {
        this.version = defaultVersion;
        this.messageFactory = messageFactory;
        this.config = config;

        // Handshaker reads this nonce through getNonce and uses it to derive the session key from
        // the reply.
        nonce = CommonUtil.randomString(8);
        nonceBytes = nonce.getBytes(utf8);
        nonceLength = UInt16.valueOf(nonceBytes.length);

        tokenBytes = computeToken(connId).getBytes(utf8);
        tokenLength = UInt16.valueOf(tokenBytes.length);

        int encryption = config.getRsaManager().getKeyPair().publicId;
        codec = ProtocolMark.valueOf(encryption);

    }

    public TcpProtocol buildMessage() {

        // The command code equals Handshaker.handshakeType, which is how the reply is recognised.
        TcpProtocol p = messageFactory.createMessage(CommandCodes.cmdDisconnect, null);

        addReAck(p);

        // The body is serialised into a temporary heap buffer and copied into a byte array; the
        // buffer is released in finally even if writeTo throws.
        ByteBuf byteBuf = Unpooled.buffer();
        try {
            this.writeTo(byteBuf);
            final int size = byteBuf.readableBytes();
            byte[] buf = new byte[size];
            byteBuf.readBytes(buf);
            p.body = buf;
            p.bodyLength = UInt16.valueOf(size);
        } finally {
            byteBuf.clear();
            ReferenceCountUtil.release(byteBuf);
        }

        return p;
    }

    public String getNonce() {
        return nonce;
    }

    public final void addReAck(TcpProtocol msg) {
        try {
            final String headerInJson = msg.headerInJson;
            JSONObject obj;
            // An existing JSON header is kept and extended; a malformed one makes JSONObject
            // throw, which is logged and leaves the header unchanged.
            if (TextUtils.isEmpty(headerInJson)) {
                obj = new JSONObject();
            } else {
                obj = new JSONObject(headerInJson);
            }
            obj.put("re-ack", "true");
            msg.headerInJson = obj.toString();
        } catch (Exception e) {
            LogUtil.error("TcpPingHandshakeRequest", "添加re-ack发生异常", e);
        }
    }

    public static String computeToken(long id) {
        // The decimal id plus a fixed suffix is MD5-hashed and lower-cased, so the same connection
        // id always gives the same token.
        String s = String.valueOf(id) + "::YOUR_TOKEN_SALT";
        return CommonUtil.md5Hex(s).toLowerCase(Locale.ENGLISH);
    }

    /**
     * Layout: version, protocol mark, then one RSA-encrypted block holding the token length,
     * token, nonce length and nonce.
     */
    public void writeTo(ByteBuf buffer) {
        version.writeTo(buffer);
        codec.writeTo(buffer);

        // 令牌和随机串加密后写入
        ByteBuf byteBuf = Unpooled.buffer(
                tokenBytes.length + 2 + 2 + nonceBytes.length);
        try {
            tokenLength.writeTo(byteBuf);
            byteBuf.writeBytes(tokenBytes);

            nonceLength.writeTo(byteBuf);
            byteBuf.writeBytes(nonceBytes);

            final int size = byteBuf.readableBytes();
            byte[] bytes = new byte[size];
            byteBuf.readBytes(bytes);

            byte[] encrypted = config.getRsaManager().encrypt(bytes);

            buffer.writeBytes(encrypted);
        } finally {
            byteBuf.clear();
            ReferenceCountUtil.release(byteBuf);
        }
    }

}
