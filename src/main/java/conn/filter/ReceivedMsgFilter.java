/*
 * Drops inbound packets that a MsgIdHelper built on the given LongRecorder reports as duplicates,
 * and passes every other packet through unchanged.
 */
package conn.filter;

import com.quavatro.ingkee.logger.IKLog;

import msgid.MsgIdHelper;
import app.timer.recorder.LongRecorder;
import packet.InKeConnPacket;

/**
 * 过滤收到的消息
 */
public class ReceivedMsgFilter {

    private final MsgIdHelper msgFilter;

    public ReceivedMsgFilter(LongRecorder recorder) {
        msgFilter = new MsgIdHelper(recorder);
    }

    /**
     * 检查收到的消息，过滤重复的消息
     * @return 非null返回则表示是合法的消息包
     */
    public synchronized InKeConnPacket filter(InKeConnPacket packet) {
        // The method is synchronized, so concurrent callers check for duplicates one at a time
        // against the shared helper.
        if (msgFilter.isDuplicate(packet)) {
            IKLog.v("ReceivedMsgFilter", "收到重复的消息 msg-id=" + String.valueOf(MsgIdHelper.getMsgId(packet).get()), new Object[0]);
            return null;
        }
        return packet;
    }
}
