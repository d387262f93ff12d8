/*
 * Sends a SendRequest over the connection and turns the matching response, a timeout or a failed
 * write into calls to the request's callback. sendWithCallback hands the body to the transport,
 * then trackRequest registers a listener on the connection that waits for a response the
 * ResponseMatcher pairs with the sent packet, and schedules a timeout on the scheduler's executor.
 * The response listener and the timeout share an answered flag, so only the first of them calls
 * back. The returned CancelHandle unregisters the listener and cancels a pending timeout.
 */
package net.garmeren.request;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.net.channel.ChannelConfig2;
import app.net.channel.ChannelRegistry;
import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;
import net.garmeren.common.util.json.JsonCallback;
import net.garmeren.common.util.json.JsonParser;
import app.conn.ConnCallback2;
import app.conn.ConnController;
import app.conn.Connection;
import g.t.m.a.c.d.dispatch.Listener;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 请求发送工具类
 * 负责统一管理消息发送、监听器注册与取消、回调触发等逻辑
 */
public class RequestSender {

    public final ConnController transport;//底层连接管理器
    public final ChannelConfig2 scheduler;//线程池调度器
    public final ResponseMatcher matcher;//响应匹配器
    /**
     * Read once in the constructor; every pending-send listener is added to and removed from this
     * same connection object.
     */
    public final Connection channel;//当前连接通道

    public RequestSender(ConnController transport) {
        // Defaults to matching responses by sequence number.
        this(transport, SequenceMatcher.INSTANCE);
    }

    public RequestSender(ConnController transport, ResponseMatcher matcher) {
        this.matcher = matcher;
        this.transport = transport;
        // The scheduler comes from the registry, not from the caller; its executor runs the
        // timeout tasks.
        this.scheduler = ChannelRegistry.requireChannel();
        this.channel = transport.getConnection();
    }

    public CancelHandle send(SendRequest reqDto) {
        return sendWithCallback(reqDto);
    }

    /**
     * 发送请求，并跟踪回包与超时
     */
    public final CancelHandle sendWithCallback(SendRequest reqDto) {
        // Set once tracking starts; a failed write stops the tracking, so the failure is the only answer.
        AtomicReference<CancelHandle> tracking = new AtomicReference<>(null);
        // Set by onFail, which may run inside sendRequest itself or later; both checks below read
        // it.
        AtomicBoolean failed = new AtomicBoolean(false);
        InKeConnPacket finalRequest = transport.sendRequest(reqDto.sequence, reqDto.body, new ConnCallback2() {

            @Override
            public void onFail(int code, Throwable throwable, JSONObject json) {
                failed.set(true);
                CancelHandle handle = tracking.get();
                if (handle != null) {
                    handle.cancel();
                }
                // A null throwable yields an empty message; the failure code and json pass through
                // unchanged.
                reqDto.callback.onResponse(code, throwable == null ? "" : throwable.getMessage(), json);
            }

            @Override
            public void onSuccess(JSONObject json) {
                Logger.log("SendEx", "\u53d1\u9001\u6210\u529f, msg: " + reqDto.msgName);
            }
        });
        // Tracking matches against the packet returned by the transport, so the matcher sees the
        // seq that was actually sent. Nothing was sent (null) or the write already failed: the
        // failure has answered, nothing is tracked.
        if (finalRequest == null || failed.get()) {
            return CancelHandle.fromRunnable(() -> { });
        }
        CancelHandle handle = trackRequest(reqDto, finalRequest);
        tracking.set(handle);
        // Covers onFail running between trackRequest and tracking.set: it found no handle to
        // cancel, so tracking is stopped here instead.
        if (failed.get()) {
            handle.cancel();
        }
        return handle;
    }

    public final CancelHandle trackRequest(SendRequest reqDto, InKeConnPacket request) {
        // Filled only when a timeout is scheduled; it stays null for timeoutSeconds of zero or
        // less, so both cancel paths check for null.
        AtomicReference<ScheduledFuture<?>> timeoutFuture = new AtomicReference<>(null);
        // Only the first of response and timeout answers the callback.
        AtomicBoolean answered = new AtomicBoolean(false);

        Listener responseListener = new Listener() {
            @Override
            public void onEvent(final InKeConnPacket rawResponse) {
                // 使用传入的响应匹配规则，与请求进行比对，不匹配的回包直接忽略
                if (!matcher.matches(request, rawResponse)) {
                    // Unmatched packets leave the listener registered, so it keeps waiting for its
                    // own response.
                    return;
                }
                if (!answered.compareAndSet(false, true)) {
                    return;
                }

                Logger.log("SendEx", "\u6536\u5230\u4e0a\u884c\u6d88\u606f\u56de\u5305\uff0c\u6570\u636e\u4e3a\uff1a" + rawResponse);

                // 一旦收到相匹配的响应，则取消超时检测任务，避免超时流程干扰
                ScheduledFuture<?> scheduledFuture = timeoutFuture.get();
                if (scheduledFuture != null && !scheduledFuture.isDone()) {
                    // cancel(true) interrupts the timeout task if it is already running; that task
                    // would lose the answered race anyway.
                    scheduledFuture.cancel(true);
                }

                // Removes itself so later packets carrying the same seq are not handled again.
                channel.removePendingSend(this);
                JSONObject jsonObject = rawResponse.getBodyJson();
                UInt16 codeResult = rawResponse.rescode;
                // A response without rescode reports -1 as the code.
                final int errCode = codeResult != null ? codeResult.getValue() : -1;
                JsonParser.parse(jsonObject, new JsonCallback() {
                    @Override
                    public void onResult(JSONObject json) {
                        // The result text depends only on ByteUtil.isSuccess, not on errCode.
                        String result = ByteUtil.isSuccess(rawResponse) ? "\u6210\u529f" : "\u5931\u8d25";
                        // 调用回调：解析成功
                        reqDto.callback.onResponse(errCode, result, json);
                    }

                    @Override
                    public void onError(String errMsg) {
                        String result = ByteUtil.isSuccess(rawResponse) ? "\u6210\u529f\uff1a" : "\u5931\u8d25\uff1a";

                        // A parse failure still calls back, with the error text appended to the
                        // result text and null json.
                        reqDto.callback.onResponse(errCode, result + errMsg, null);
                    }
                });

            }
        };

        channel.addPendingSend(responseListener);

        // 如果设置了超时时间，则每一请求创建一个超时检测任务
        // 超时后注销监听器，并通知上游发送超时
        if (reqDto.timeoutSeconds > 0) {
            timeoutFuture.set(scheduler.getExecutor().schedule(new Runnable() {
                @Override
                public void run() {
                    // The listener is removed whether or not a response already answered; only the
                    // first to set answered calls back, here with code 1001 and null json.
                    channel.removePendingSend(responseListener);
                    if (!answered.compareAndSet(false, true)) {
                        return;
                    }
                    reqDto.callback.onResponse(1001, "\u53d1\u9001\u8d85\u65f6", null);
                }

            }, reqDto.timeoutSeconds, TimeUnit.SECONDS));
        }

        // 返回取消操作句柄
        return CancelHandle.fromRunnable(new Runnable() {
            // Cancelling never calls the callback or sets answered; it only unregisters the
            // listener and cancels a timeout that has not finished.
            @Override
            public void run() {
                // 注销当前的消息监听器，并中断即将执行的超时检测任务
                channel.removePendingSend(responseListener);
                ScheduledFuture<?> scheduledFuture = timeoutFuture.get();
                if (scheduledFuture != null && !scheduledFuture.isDone()) {
                    scheduledFuture.cancel(true);
                }
            }
        });
    }
}
