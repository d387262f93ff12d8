/*
 * Runs a subscription over HTTP backup addresses. After subscribe, a task runs every three
 * seconds: it encodes a subscribe request packet, posts it to a random backup address, splits the
 * response into frames and hands each decoded, unzipped packet to the connection for dispatch.
 * subscribe and unsubscribe set or clear the shared connection and monitor fields, which the task
 * rereads on every run. cancelSubscribe bumps a generation counter and cancels the pending
 * futures, so a run already in flight does not keep the loop going. Each attempt reports an
 * HttpBackMsgCountEvent with its outcome, packet count and elapsed time.
 */
package http.backup;

import android.os.SystemClock;
import android.text.TextUtils;

import app.net.channel.ChannelRegistry;
import codec.body.PacketCodec;
import codec.body.UnzipBodyHelper;
import packet.InKeConnPacket;
import packet.FrameDecoder;
import packet.LengthFieldFrameDecoder;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;
import app.timer.recorder.LongRecorder;
import app.conn.Callbacks;
import app.conn.ConnCallback2;
import app.conn.Connection;
import app.net.conn.client.core.conn.channel.pipeline.send.queue.SendQueue;
import msgid.MsgIdHelper;
import subscribe.SubscribeParams;
import subscribe.SubscriberBase;
import subscribe.event.HttpBackMsgCountEvent;
import app.connection.config.ConnTimeouts;

import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 每 3 秒通过 http 备份地址发送一次订阅请求, 并分发返回的消息
 **/
public class SubscribeHandler extends SubscriberBase {
    /**
     * Executor taken from the registered channel; every run of sendHttpBackup is scheduled on it.
     */
    public final ScheduledExecutorService scheduler;
    public final UnzipBodyHelper recorder;
    public final FrameDecoder reader;
    public final SendQueue sendQueue;

    /**
     * Null means unsubscribed; the scheduled task checks it both before and after the POST.
     */
    public volatile Connection connection;
    public volatile MsgIdHelper monitor;
    public volatile Future<?> delayFuture;
    public volatile Future<?> retryFuture;
    /**
     * Incremented by every cancel. A run compares it with the value it saw at its start to decide
     * whether its follow-up run must be cancelled.
     */
    private final AtomicInteger generation = new AtomicInteger();

    public SubscribeHandler(String subscribeId) {
        super(subscribeId);
        this.scheduler = ChannelRegistry.requireChannel().getExecutor();
        this.retryFuture = null;
        this.recorder = new UnzipBodyHelper();
        this.reader = new LengthFieldFrameDecoder();
        this.sendQueue = new SendQueue();
    }

    @Override
    public void subscribe(Connection connection, final ConnCallback2 callback) {
        this.connection = connection;
        LongRecorder recorder = connection.getAddrProvider();
        this.monitor = new MsgIdHelper(recorder);

        // 取消之前的任务
        cancelSubscribe();

        // 延迟3s 提交订阅
        delaySubscribe();

        // The callback succeeds at once; the first request goes out only after the 3 s delay, and
        // its outcome is reported only as an event.
        Callbacks.notifySuccess(callback, null);
    }

    public final void delaySubscribe() {
        Logger.debug("HttpSubscriber", "delaySubscribe, subscribeId = " + subscribeId);
        delayFuture = scheduler.schedule(this::sendHttpBackup, 3, TimeUnit.SECONDS);
    }

    public final void sendHttpBackup() {
        final String subscribeId = this.subscribeId;
        // Captured before any work so that a cancel during the POST can be detected in finally.
        final int gen = generation.get();

        final Connection connection = this.connection;
        if (connection == null) {
            Logger.info("HttpSubscriber", "is cancel, subscribeId = " + subscribeId);
            return;
        }
        if (connection.isShutdown()) {
            Logger.info("HttpSubscriber", "conn hasShutdown, subscribeId = " + subscribeId);
            return;
        }

        // 判断网络连接
        if (!ByteUtil.isNetworkAvailable(ChannelRegistry.getContext())) {
            Logger.info("HttpSubscriber", "no network, subscribeId = " + subscribeId);
            // With no network, the run posts nothing and tries again in 3 s.
            retryFuture = scheduler.schedule(this::sendHttpBackup, 3, TimeUnit.SECONDS);
            return;
        }

        String single_backup_uri = HttpBackManager.getBackupUri();
        if (TextUtils.isEmpty(single_backup_uri)) {
            Logger.warn("HttpSubscriber", "single_backup_uri is empty, subscribeId = " + subscribeId);
            // With no backup address saved, the run retries in 3 s, so the loop starts sending
            // once addresses are set later.
            retryFuture = scheduler.schedule(this::sendHttpBackup, 3, TimeUnit.SECONDS);
            return;
        }
        Logger.info("HttpSubscriber", String.format(Locale.US, "HttpBackup -> single_backup_uri = %s, subscribeId = %s", single_backup_uri, subscribeId));

        // Elapsed realtime keeps the cost, in milliseconds, unaffected by changes to the wall
        // clock.
        long beginTime = SystemClock.elapsedRealtime();
        try {
            byte[] bytes = encodeRequest(connection, SubscribeParams.subscribeAction);
            byte[] target = HttpPoster.post(
                    ConnTimeouts.backupReadTimeout.loadValue(),
                    ConnTimeouts.backupConnectTimeout.loadValue(),
                    single_backup_uri, bytes);

            long cost = SystemClock.elapsedRealtime() - beginTime;
            // 这里可能终于返回, 用户已 unSubscribe成功
            Connection connection2 = this.connection;
            if (connection2 == null || connection2.isShutdown()) {
                return;
            }
            // Errors from dispatching or from event reporting are only logged here, so they are
            // not reported as a failed HTTP backup.
            try {
                Logger.info("HttpSubscriber", String.format(Locale.US, "success = %d, subscribeId = %s", bytes.length, subscribeId));
                int cnt = dispatchMessages(target, connection2::dispatchMessage);
                connection2.onUserEvent(new HttpBackMsgCountEvent(true, cnt, "", cost));
            } catch (Exception e) {
                Logger.infoWithThrowable("HttpSubscriber", "\u89e3\u6790\u56de\u6267\u6d88\u606f\u5931\u8d25, subscribeId = " + subscribeId, e);
            }
        } catch (Exception e) {
            long cost = SystemClock.elapsedRealtime() - beginTime;
            // An encoding or POST failure, including a non-200 status, is reported as a failed
            // event with the exception message and the time spent.
            connection.onUserEvent(new HttpBackMsgCountEvent(false, 0, e.getMessage(), cost));
            Logger.warn("HttpSubscriber", String.format(Locale.US,
                    "http \u5907\u4efd\u5931\u8d25 error = %s, subscribeId = %s", e.getMessage(), subscribeId));
        } finally {
            // Runs after every attempt, including the early return when unsubscribed. If a cancel
            // happened since this run started, the new future is cancelled at once and the loop
            // stops.
            Future<?> next = scheduler.schedule(this::sendHttpBackup, 3, TimeUnit.SECONDS);
            retryFuture = next;
            if (generation.get() != gen) {
                ByteUtil.cancelFuture(next);
            }
        }
    }

    @Override
    public void unsubscribe(ConnCallback2 callback) {
        // A second unsubscribe, or one made before any subscribe, fails with code -1.
        if (connection == null) {
            Callbacks.notifyFail(callback, -1, new InkeConnException("no connection obj, has been unsubscribed?"), null);
            return;
        }
        // Clearing these fields makes a run already in flight stop after its POST, and
        // cancelSubscribe stops the pending runs.
        monitor = null;
        connection = null;
        cancelSubscribe();
        Callbacks.notifySuccess(callback, null);
    }

    /**
     * 终断延迟订阅和重试任务
     */
    @Override
    public void cancelSubscribe() {
        Logger.debug("HttpSubscriber", "cancelSubscribe, subscribeId = " + subscribeId);
        // Incremented before the futures are cancelled, so a run that schedules its successor
        // afterwards sees the change and cancels that successor.
        generation.incrementAndGet();
        ByteUtil.cancelFuture(delayFuture);
        ByteUtil.cancelFuture(retryFuture);
    }

    public final byte[] encodeRequest(Connection connection, UInt16 action) {
        // The packet carries the subscribe id. If a monitor exists, its max id is written into the
        // packet; then sendQueue prepares the packet and it is encoded to bytes.
        InKeConnPacket packet = SubscribeParams.create(subscribeId).buildRequest(connection, action);
        MsgIdHelper maxIdRecorder = monitor;
        if (maxIdRecorder != null) {
            maxIdRecorder.putMaxIdToPacket(packet);
        }
        sendQueue.prepare(packet);
        return PacketCodec.encode(packet);
    }

    public final int dispatchMessages(byte[] bytes, java.util.function.Consumer<InKeConnPacket> receiver) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int cnt = 0;
        try {
            InKeConnPacket packet;
            while (true) {
                // A frame length of zero or less ends the loop. A body holding two frames that
                // decode without error dispatches two packets and returns 2.
                int len = reader.getFrameLength(buffer);
                if (len <= 0) {
                    break;
                }
                // 解析Packet
                packet = PacketCodec.decodeFrom(buffer);
                cnt++;

                // 解压消息
                recorder.unzip(packet);

                Logger.info("HttpSubscriber", String.format("http\u5907\u4efd\u6210\u529f, subscribeId = %s, msg = %s", subscribeId, packet));
                // 直接由 conn 分发
                receiver.accept(packet);
            }
        } catch (Exception ignore) {
            // 出错时停止解析, 返回已分发的数量
        }
        return cnt;
    }
}
