/*
 * Holds what RequestSender needs for one request: the sequence, JSON body, message name, timeout
 * in seconds and the callback that receives the answer. Builder supplies defaults, a 10-second
 * timeout, ConnCallback.empty and a generated name, and build passes its fields to the
 * constructor.
 */
package net.garmeren.request;

import com.wellara.luban.comm.api.ConnCallback;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class SendRequest {

    /**
     * 请求信息封装
     */
    public final UInt16 sequence;//seq
    /**
     * The only non-final field; volatile, so a callback replaced after build is seen by the
     * threads that answer the request.
     */
    public volatile ConnCallback callback;
    public final String msgName;//消息名称
    public final JSONObject body;//body Json数据
    /**
     * RequestSender schedules no timeout for zero or less, so the response listener then waits
     * until a match or a cancel.
     */
    public final int timeoutSeconds;//超时时间 秒

    public SendRequest(UInt16 sequence, JSONObject body, ConnCallback callback, String msgName, int timeout, boolean isTcp, int maxRetries, int priority) {
        this.body = body;
        this.sequence = sequence;
        this.callback = callback;
        this.msgName = msgName;
        this.timeoutSeconds = timeout;
    }

    public static Builder newBuilder(UInt16 sequence, JSONObject body) {
        return new Builder(sequence, body);
    }

    public static class Builder {
        public final UInt16 sequence;
        public final JSONObject body;
        public ConnCallback callback = ConnCallback.empty;
        public int timeoutSeconds = 10;
        public boolean isTcp = false;
        public int maxRetries = 3;
        /**
         * Evaluated once per Builder, so each builder takes the next counter value, e.g. the first
         * gets conn-msg-0 and the second conn-msg-1, whether or not build is ever called.
         */
        public String msgName = generateMsgName();
        public int priority = 1;

        /**
         * Static and atomic, so names stay distinct across all builders and threads until the int
         * counter wraps around.
         */
        public static final AtomicInteger ID_COUNTER = new AtomicInteger(0);

        public final String generateMsgName() {
            return "conn-msg-" + ID_COUNTER.getAndIncrement();
        }

        public Builder(UInt16 sequence, JSONObject body) {
            this.sequence = sequence;
            this.body = body;
        }

        /**
         * 超时包设置
         */
        public Builder setTimeout(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
            return this;
        }

        /**
         * 回调函数设置
         */
        public Builder setCallback(ConnCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 最大重试次数
         */
        public Builder setRetryCount(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        /**
         * 发包优先级
         */
        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public SendRequest build() {
            return new SendRequest(sequence, body, callback, msgName, timeoutSeconds, isTcp, maxRetries, priority);
        }
    }
}
