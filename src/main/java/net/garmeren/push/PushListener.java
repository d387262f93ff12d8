package net.garmeren.push;

import java.util.List;

/**
 * uid comes from the client's connect options; task id lists contain only non-empty ids.
 */
public interface PushListener {
    /**
     * 收到需要 ACK 的推送
     */
    void onPushArrive(long uid, List<String> taskIds);

    /**
     * 收到推送 ACK 结果
     */
    void onRevAckResult(long uid, List<String> taskIds);

    /**
     * 推送数据返回ack标记接口回调
     *
     * @param code 0 成功，1 失败
     */
    void onSendSynResult(long uid, List<String> taskIdList, int code, Throwable msg);
}
