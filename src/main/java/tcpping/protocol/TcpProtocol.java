/*
 * Mutable message record for the TCP protocol: public fields hold the header values, the raw
 * header and body bytes with their lengths, and text and JSON forms. A new instance starts with
 * the default flag mark, current version, default basic mark, zero result code and empty header
 * and body, so it passes validate() as created. totalLength() and validate() both read the length
 * fields, so code that fills body or header must also set bodyLength or headLen to match.
 */
package tcpping.protocol;

import com.wellara.luban.tcpping.conn.codec.uint.UInt16;

import tcpping.handler.type.ProtocolMark;
import tcpping.handler.type.VarLong;
import tcpping.protocol.constant.FlagChecks;
import tcpping.protocol.constant.ProtocolMarks;
import tcpping.protocol.constant.VersionCodes;
import tcpping.util.CommonUtil;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Tcp协议数据
 */
public final class TcpProtocol {

    /**
     * 声明utf8编码
     */
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /***
     * 空数据
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    public TcpProtocol() {

    }

    /**
     * type
     */
    public ProtocolMark mark = FlagChecks.defaultMark;

    /**
     * version
     */
    public UInt16 version = VersionCodes.versionCurrent;

    /**
     * flag
     */
    public ProtocolMark basic = ProtocolMarks.defaultMark;

    /**
     * cmd
     */
    public UInt16 cmd = null;

    /**
     * seq
     */
    public UInt16 seq = null;

    /**
     * uid
     */
    public VarLong uid = null;

    /**
     * Null until set, like cmd, seq and uid; toString prints null for each unset one.
     */
    public VarLong session = null;

    /**
     * 服务端返回响应值
     */
    public UInt16 rescode = UInt16.valueOf(0);

    /**
     * body size
     */
    public UInt16 bodyLength = UInt16.valueOf(0);

    /**
     * Defaults to the shared zero-length EMPTY_BYTES, which matches the default bodyLength of 0.
     */
    public byte[] body = EMPTY_BYTES;

    /**
     * header size
     */
    public VarLong headLen = VarLong.valueOf(0L);

    /**
     * 发送和接收header字段
     */
    public byte[] header = EMPTY_BYTES;

    public String text = "";

    public String headerInJson = "";

    //body长度 + 固定24 + header长度
    public int totalLength() {
        // Example: bodyLength 10 and headLen 6 give 10 + 24 + 6 = 40 bytes.
        return bodyLength.intValue() + 24 + headLen.intValue;
    }

    /**
     * 协议内容检查验证
     */
    public void validate() {
        //body
        CommonUtil.checkState(bodyLength.intValue() >= 0);
        // A mismatch here throws IllegalStateException, while the header checks below throw
        // IllegalArgumentException; for example, a 5-byte body left with bodyLength 0 fails here.
        CommonUtil.checkState(body.length == bodyLength.intValue());
        //header
        CommonUtil.checkArgument(headLen.longValue() >= 0L);
        CommonUtil.checkArgument(header.length == headLen.longValue());
    }

    @Override
    public String toString() {
        return "InkeProtocol{" +
                "mark=" + mark +
                ", version=" + version +
                ", basic=" + basic +
                ", cmd=" + cmd +
                ", seq=" + seq +
                ", uid=" + uid +
                ", session=" + session +
                ", rescode=" + rescode +
                ", bodyLength=" + bodyLength +
                ", body=" + Arrays.toString(body) +
                ", headLen=" + headLen +
                ", header=" + Arrays.toString(header) +
                ", text='" + text + '\'' +
                ", headerInJson='" + headerInJson + '\'' +
                '}';
    }
}
