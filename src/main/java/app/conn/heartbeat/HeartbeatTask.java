/*
 * Keeps a channel alive by sending heartbeat packets on a fixed-rate schedule. startHeartbeat and
 * stopHeartbeat are synchronized and idempotent, guarding the single scheduled future. Each send
 * uses a fresh AckListener that times the round trip. A matching heartbeat ack fires
 * HeartbeatEvent, and the listener's onAck callback fires HeartbeatTimeoutEvent. close() stops the
 * schedule and detaches the channel, so late callbacks find no connection and do nothing.
 */
package app.conn.heartbeat;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.sdk.net.lib.conn.client.channel.ConnChannel;
import app.net.channel.ChannelConfig2;
import app.net.channel.ChannelRegistry;
import app.net.channel.core.callback.AckListener;
import app.net.heartbeat.events.HeartbeatEvent;
import app.net.heartbeat.events.HeartbeatTimeoutEvent;
import app.sdk.link.client.conn.core.constants.ActionType;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;
import packet.InKeConnPacket;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 心跳任务:
 * 按照一定的频率发送心跳来保持连接
 *
 */
public class HeartbeatTask {

    // 心跳命令
    public static final UInt16 heartbeatCommand = ActionType.heartbeat;

    public ConnChannel connection;
    /**
     * Null means no schedule is running; startHeartbeat and stopHeartbeat both test it under the
     * instance lock.
     */
    public volatile ScheduledFuture<?> heartbeatFuture;               // 心跳任务

    public HeartbeatTask(ConnChannel connection) {
        this.connection = connection;
    }

    public void close() {
        stopHeartbeat();
        this.connection = null;
    }

    public static HeartbeatTask create(ConnChannel connection) {
        return new HeartbeatTask(connection);
    }

    public synchronized void startHeartbeat() {
        // A second start while running is ignored rather than stacking a second schedule.
        if (heartbeatFuture != null) return;
        Logger.debug("Heartbeat", tagMessage("start heartbeat"));
        final ChannelConfig2 channel = ChannelRegistry.requireChannel();
        // The first send comes 2 seconds after start, then repeats every channel.retryTimes
        // seconds. For example, 30 gives sends at 2, 32, 62 seconds.
        heartbeatFuture = channel.getExecutor().scheduleAtFixedRate(this::sendHeartbeat, 2 /*开始延迟*/,
            channel.retryTimes,
            TimeUnit.SECONDS);
    }

    public synchronized void stopHeartbeat() {
        if (heartbeatFuture != null) {
            Logger.debug("Heartbeat", tagMessage("stop heartbeat"));
            // Passing true interrupts a send already in progress; clearing the field lets a later
            // startHeartbeat schedule again.
            heartbeatFuture.cancel(true);
            heartbeatFuture = null;
        }
    }

    public final void sendHeartbeat() {
        ConnChannel connection = this.connection;
        if (connection == null) return;
        Logger.info("Heartbeat", tagMessage("\u53d1\u9001\u5fc3\u8df3"));
        // A heartbeat carries no body and waits up to 15000 ms for its ack.
        connection.sendWithTimeout(heartbeatCommand, null,  15000L, new AckListener() {
            // Starts at listener creation, then is reset in onComplete so the round trip is
            // measured from when the send finished.
            volatile long sentAt = ByteUtil.now();
            @Override
            public void onAckResult(InKeConnPacket packet) {
                ConnChannel channel = connectionOf(HeartbeatTask.this);
                // 判定收到的 ACK 包是心跳回包
                if (channel != null && heartbeatCommand.equals(packet.cmd)) {
                    long cost = ByteUtil.now() - sentAt;
                    Logger.info("Heartbeat", logHeartbeatOf(HeartbeatTask.this,
                        String.format("\u63a5\u6536\u5230\u5fc3\u8df3\u56de\u5305: rtt=%s, code=%s", cost, packet.rescode)));
                    channel.fireUserEvent(new HeartbeatEvent(cost,  channel.getType()));
                }
            }

            @Override
            public void onComplete() {
                Logger.debug("Heartbeat", logHeartbeatOf(HeartbeatTask.this,
                    "send heartbeat success"));
                sentAt = ByteUtil.now();
            }

            @Override
            public void onFailed(int code, String msg) {
                Logger.error("Heartbeat", logHeartbeatOf(HeartbeatTask.this,
                              String.format("send heartbeat failed, code:%s, msg:%s", code, msg)));
            }

            @Override
            public void onAck() {
                ConnChannel channel = connectionOf(HeartbeatTask.this);
                // The elapsed time is computed even when the channel is gone, but only reported if
                // it is still attached.
                long cost = ByteUtil.now() - sentAt;
                if (channel != null) {
                    channel.fireUserEvent(new HeartbeatTimeoutEvent(cost, channel.getType(), channel.getAddress()));
                }
            }
        });
    }

    public static ConnChannel connectionOf(HeartbeatTask task) {
        return task.connection;
    }

    public static UInt16 getHeartbeatCommand() {
        return heartbeatCommand;
    }

    public final String tagMessage(String message) {
        ConnChannel channel = this.connection;
        String id = channel == null ? "null" : channel.getId();
        return String.format("[%s] %s", id, message);
    }

    public static String logHeartbeatOf(HeartbeatTask task, String message) {
        return task.tagMessage(message);
    }
}
