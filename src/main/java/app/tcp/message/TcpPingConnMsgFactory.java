/*
 * Builds outgoing TcpProtocol frames for one fixed protocol version, session and uid.
 * createMessage fills each header field with constants or those values and stamps a sequence from
 * nextSequence. It also stores a JSON header carrying the uid and, when a body object is given,
 * wraps that object with the uid into the text field. Sequences come from a synchronized counter,
 * so concurrent callers each get a separate step of it.
 */
package app.tcp.message;

import com.wellara.luban.tcpping.conn.codec.uint.UInt16;
import com.quavatro.ingkee.logger.IKLog;

import tcpping.handler.type.VarLong;
import tcpping.protocol.TcpProtocol;
import tcpping.protocol.constant.FlagChecks;
import tcpping.protocol.constant.ProtocolMarks;
import tcpping.protocol.constant.StatusCodes;
import tcpping.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpPingConnMsgFactory {
    public final UInt16 protocol;
    public final VarLong session;
    public final long uid;
    /**
     * Advanced by nextSequence under the instance lock. It starts at 0, so the first frame carries
     * 1.
     */
    public int sequence = 0x0;

    public TcpPingConnMsgFactory(UInt16 protocol, VarLong session, long uid) {
        this.protocol = protocol;
        this.session = session;
        this.uid = uid;
    }

    public TcpProtocol createMessage(UInt16 command, JSONObject busBuffer) {
        TcpProtocol tcpPingMsg = new TcpProtocol();
        tcpPingMsg.version = protocol;
        tcpPingMsg.basic = ProtocolMarks.defaultMark;
        tcpPingMsg.cmd = command;
        tcpPingMsg.session = session;
        tcpPingMsg.seq = nextSequence();
        tcpPingMsg.uid = VarLong.valueOf(uid);
        tcpPingMsg.rescode = StatusCodes.resultSuccess;
        // body stays empty, and the payload travels in text instead.
        tcpPingMsg.body = TcpProtocol.EMPTY_BYTES;
        tcpPingMsg.mark = FlagChecks.defaultMark;
        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws, the error is logged and the header becomes the empty object's string.
            jsonObject.put("long-uid", uid);
        } catch (JSONException e) {
            LogUtil.error("TcpPingConnMsgFactory", "协议构建异常", e);
        }
        tcpPingMsg.headerInJson = jsonObject.toString();
        // A null busBuffer leaves text unset.
        if (busBuffer != null) {
            tcpPingMsg.text = wrapBusBuffer(busBuffer);
        }
        return tcpPingMsg;
    }

    public final String wrapBusBuffer(JSONObject busBuffer) {
        try {
            JSONObject textObj = new JSONObject();
            textObj.put("uid", uid);
            textObj.put("bus_buf", busBuffer);
            return textObj.toString();
        } catch (JSONException e) {
            IKLog.e(e, e.toString());
            // On failure the body is sent unwrapped, without the uid.
            return busBuffer.toString();
        }
    }

    /**
     * The lock makes the increment and the wrap a single step, so two threads cannot read the same
     * counter value.
     */
    public final synchronized UInt16 nextSequence() {
        // ++sequence turns negative only after Integer.MAX_VALUE. The counter then restarts at 0,
        // and that call returns 0.
        if (!(++sequence >= 0)) { // protect sequence over flow
            sequence = 0x0;
        }
        // Modulo 65535 keeps the result in 0..65534, so 65535 itself never appears: 65534 stays
        // 65534, 65535 maps to 0, and 65536 maps to 1.
        return UInt16.valueOf(sequence % 65535);
    }

}
