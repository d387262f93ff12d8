/*
 * Builds the client handshake packet. The constructor takes the RSA public key id from the
 * config's RSA manager, draws an 8-character random key and derives the info bytes from a
 * lowercase digest of the uid. encode() packs the info and random bytes, each behind its length,
 * encrypts that block with the config's RSA manager, and prefixes the version and public key mark.
 * getRandomKey hands the random key to the caller so the reply can be decrypted with it, and
 * buildExtras returns the JSON extras sent alongside the body.
 */
package app.conn.handshake;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.net.channel.ChannelConfig2;
import app.base.codec.ConnParam;
import app.sdk.link.client.conn.core.types.PacketMark;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

// 握手请求
public class HandshakeRequest {
    public PacketMark publicKey;                               // 公钥ID
    public UInt16 version;                                     // 版本号
    public UInt16 infoLength;                                  // 信息长度
    public UInt16 randomLength;                                // 随机数长度
    public byte[] infoBytes, randomBytes;                      // 客户端信息、随机数据

    public String randomKey;                                   // 随机的密钥，用于加密传输的, 8个字符
    public static final UInt16 defaultVersion = UInt16.of(1);
    final public static Charset utf8 = Charset.forName("utf-8");
    public final ChannelConfig2 config;

    public HandshakeRequest(ConnParam callback, ChannelConfig2 config) {
        this.version = HandshakeRequest.defaultVersion;
        this.config = config;
        // 公钥ID
        this.publicKey = PacketMark.of(config.getRsaManager().getRsaKey().publicId);
        // 长度8的随机字符串
        this.randomKey = ByteUtil.randomString(8);
        this.randomBytes = this.randomKey.getBytes(utf8);
        this.randomLength = UInt16.of(this.randomBytes.length);
        // The info length is counted in UTF-8 bytes, not characters, so the length field matches
        // what encode writes.
        this.infoBytes = computeSignature(callback.uid).getBytes(utf8);
        this.infoLength = UInt16.of(this.infoBytes.length);
    }

    // 握手协议的二进制内容
    public byte[] encode() {
        // The two 2s make room for the two length fields. For example, 32 info bytes and 8 random
        // bytes give 32 + 2 + 2 + 8 = 44 bytes of plaintext.
        ByteBuffer data = ByteBuffer.allocate(this.infoBytes.length + 2 + 2 + this.randomBytes.length);
        this.infoLength.write(data);
        data.put(this.infoBytes);
        this.randomLength.write(data);
        data.put(this.randomBytes);

        // Only the length-prefixed info and random block is encrypted; the version and key mark
        // stay in clear so the receiver can pick the right key.
        byte[] encrypted = this.config.getRsaManager().encrypt(data.array());

        ByteBuffer buffer = ByteBuffer.allocate(1 + 2 + encrypted.length);
        this.version.write(buffer);
        this.publicKey.write(buffer);
        buffer.put(encrypted);

        return buffer.array();
    }

    public JSONObject buildExtras() {
        JSONObject extra = new JSONObject();
        try {
            extra.put("re-ack", "true");
        } catch (JSONException e) {
            Logger.debug("HandshakeRequest", "\u6dfb\u52a0re-ack\u53d1\u751f\u5f02\u5e38", e);
        }
        return extra;
    }

    public String getRandomKey() {
        return randomKey;
    }

    /**
     * For example, uid 42 digests the string "42::SIGNATURE_SALT". Locale.ENGLISH keeps the
     * lowercasing independent of the device's default locale.
     */
    public static String computeSignature(long uid) {
        return ByteUtil.digest(
            uid + "::SIGNATURE_SALT").toLowerCase(Locale.ENGLISH);
    }
}
