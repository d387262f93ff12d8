/*
 * Mutable packet model holding fixed protocol fields, a body and an optional header, each kept as
 * raw bytes beside a parsed JSON view. The setters keep the byte array, its length field and the
 * JSON view in step. Header setters act only when the mark has the header bit, so the mark must be
 * set before the header. PacketCodec reads these fields to build and parse wire bytes, and
 * getTotalLength sizes that buffer.
 */
package packet;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.sdk.link.client.conn.core.constants.BusinessType;
import app.sdk.link.client.conn.core.constants.DefaultMarks;
import app.sdk.link.client.conn.core.constants.ProtocolDefaults;
import app.sdk.link.client.conn.core.types.ConnectionConfig;
import app.sdk.link.client.conn.core.types.PacketMark;
import app.sdk.link.client.conn.core.util.ByteUtil;

import java.nio.charset.Charset;

public final class InKeConnPacket {
    /**
     * cmd, seq, uid and session start null, and encode calls write on each of them, so they must
     * be set before encoding.
     */
    public PacketMark mark = BusinessType.DEFAULT;
    public UInt16 version = ProtocolDefaults.VERSION;
    public PacketMark basic = DefaultMarks.BASIC;
    public UInt16 cmd = null;
    public UInt16 seq = null;
    public ConnectionConfig uid = null;
    public ConnectionConfig session = null;

    public UInt16 rescode = UInt16.of(0);
    public UInt16 bodyLength = UInt16.of(0);
    public byte[] body = EMPTY_BODY;

    public ConnectionConfig headLen = ConnectionConfig.of(0);
    public byte[] header = EMPTY_HEADER;

    /**
     * Parsed views stay null until a setter parses valid JSON or assigns one directly.
     */
    public org.json.JSONObject bodyJson = null;
    public org.json.JSONObject headerJson = null;

    public static final byte[] EMPTY_BODY = new byte[0];
    public static final byte[] EMPTY_HEADER = new byte[0];

    public static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * Copy is shallow: arrays, JSON objects and field objects are shared, so mutating one in place
     * affects both packets.
     */
    public InKeConnPacket(InKeConnPacket copy) {
        this.mark = copy.mark;
        this.version = copy.version;
        this.basic = copy.basic;
        this.cmd = copy.cmd;
        this.seq = copy.seq;
        this.uid = copy.uid;
        this.session = copy.session;
        this.rescode = copy.rescode;
        this.bodyLength = copy.bodyLength;
        this.body = copy.body;
        this.headLen = copy.headLen;
        this.header = copy.header;
        this.headerJson = copy.headerJson;
        this.bodyJson = copy.bodyJson;
    }

    public InKeConnPacket() {
    }

    public byte[] getBody() {
        return this.body;
    }

    public UInt16 getBodyLength() {
        return this.bodyLength;
    }

    /**
     * Returns the parsed JSON text, not the raw body bytes, and an empty string when no JSON is
     * held.
     */
    public String getBodyText() {
        if (this.bodyJson == null) {
            return "";
        }
        return this.bodyJson.toString();
    }

    public org.json.JSONObject getBodyJson() {
        return this.bodyJson;
    }

    public ConnectionConfig getHeadLen() {
        return this.headLen;
    }

    public byte[] getHeader() {
        return this.header;
    }

    public org.json.JSONObject getHeaderJson() {
        return this.headerJson;
    }

    public String getHeaderText() {
        if (this.headerJson == null) {
            return "";
        }
        return this.headerJson.toString();
    }

    /**
     * body must be non-null because its length is read. With decode false, bodyJson is cleared.
     * With decode true, the bytes are parsed, but an empty text or invalid JSON leaves the
     * previous bodyJson in place.
     */
    public void setBody(byte[] body, boolean decode) {
        this.body = body;
        this.bodyLength = UInt16.of(body.length);
        if (!decode) {
            this.bodyJson = null;
            return;
        }
        String jsonStr = ByteUtil.bytesToString(this.body);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                this.bodyJson = new org.json.JSONObject(jsonStr);
            } catch (org.json.JSONException ignored) {
            }
        }
    }

    /**
     * Updating bodyLength here keeps encode writing a length that matches the body; jo must be
     * non-null.
     */
    public void setBodyJson(org.json.JSONObject jo) {
        this.body = ByteUtil.stringToBytes(jo.toString());
        this.bodyLength = UInt16.of(this.body.length);
        this.bodyJson = jo;
    }

    /**
     * Returns silently when the mark lacks the header bit, leaving header, headLen and headerJson
     * as they were.
     */
    public void setHeaderJson(org.json.JSONObject jo) {
        if (!BusinessType.hasHeader(this.mark.getValue())) {
            return;
        }
        this.header = ByteUtil.stringToBytes(jo.toString());
        this.headLen = ConnectionConfig.of(this.header.length);
        this.headerJson = jo;
    }

    public void setHeaderText(String headText) {
        if (!BusinessType.hasHeader(this.mark.getValue())) {
            return;
        }
        this.header = ByteUtil.stringToBytes(headText);
        this.headLen = ConnectionConfig.of(this.header.length);
        // An empty text clears headerJson, while invalid JSON keeps the old headerJson even though
        // the header bytes were replaced.
        if (!TextUtils.isEmpty(headText)) {
            try {
                this.headerJson = new org.json.JSONObject(headText);
            } catch (org.json.JSONException ignored) {
            }
        } else {
            this.headerJson = null;
        }
    }

    /**
     * Same rules as setBody, but gated on the header bit; header must be non-null.
     */
    public void setHeader(byte[] header, boolean decode) {
        if (!BusinessType.hasHeader(this.mark.getValue())) {
            return;
        }
        this.header = header;
        this.headLen = ConnectionConfig.of(header.length);
        if (!decode) {
            this.headerJson = null;
            return;
        }
        String headText = ByteUtil.bytesToString(header);
        if (!TextUtils.isEmpty(headText)) {
            try {
                this.headerJson = new org.json.JSONObject(headText);
            } catch (org.json.JSONException ignored) {
            }
        }
    }

    public int getTotalLength() {
        // 24 covers the fixed fields plus the 4-byte header length field. For example, a 100-byte
        // body and a 20-byte header give 24 + 100 + 20 = 144.
        return 24 + bodyLength.getValue() + headLen.length;
    }

    @Override
    public String toString() {
        return "InKeConnPacket{mark=" + this.mark + ", version=" + this.version + ", basic=" + this.basic + ", cmd=" +
                this.cmd + ", seq=" + this.seq + ", uid=" + this.uid + ", session=" + this.session + ", rescode=" +
                this.rescode + ", bodyLength=" + this.bodyLength + ", headLen=" + this.headLen + ", text='" +
                (this.bodyJson == null ? "" : this.bodyJson.toString()) + '\'' + ", headerInJson='" +
                (this.headerJson == null ? "" : this.headerJson.toString()) + '\'' + '}';
    }
}
