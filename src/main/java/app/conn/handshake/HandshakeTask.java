/*
 * Drives the handshake for one ConnChannel. startHandshake sends an encrypted HandshakeRequest,
 * keeps its random key and arms a timer that fires HandshakeTimeoutEvent. Incoming packets enter
 * through onMessage. A handshake reply cancels that timer and resets the backoff, then either
 * installs a CryptoProvider from the decrypted key or reports a failure and retries. Retries after
 * a failure, a server reboot, rc4 expiry or an RSA key refresh all go through scheduleReHandshake,
 * which reruns startHandshake via the Backoff on the registry executor. After close(),
 * startHandshake returns at once and the result handlers skip their channel work.
 */
package app.conn.handshake;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.crypto.RsaKey;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.sdk.net.lib.conn.client.channel.ConnChannel;
import app.conn.handshake.event.HandshakeErrorEvent;
import app.conn.handshake.event.HandshakeResultEvent;
import app.conn.handshake.event.HandshakeTimeoutEvent;
import com.wellara.luban.comm.conn.core.crypto.CryptoCodec;
import com.wellara.luban.comm.conn.core.crypto.CryptoProvider;
import app.net.channel.ChannelRegistry;
import app.net.channel.core.callback.FailureListener;
import app.sdk.link.client.conn.core.constants.ActionType;
import app.sdk.link.client.conn.core.constants.ResultCodes;
import app.base.codec.ConnParam;
import app.timer.Backoff;
import app.timer.DelayedRunner;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;
import packet.InKeConnPacket;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 握手任务:
 * 每次开始握手之后都有一个超时管理器，当握手超时之后，会使用{@link ConnChannel#fireUserEvent(Object)}
 * 通知连接管理器该任务握手超时
 *
 */
public class HandshakeTask {

    /**
     * Set to null by close(). Every method copies the field into a local first, so a concurrent
     * close cannot null it between the check and the use.
     */
    public ConnChannel connection;

    public static final UInt16 handshakeCommand = ActionType.handshake;

    public final Backoff retryTimer;
    public final DelayedRunner timeoutTimer;
    /**
     * These three fields are volatile so a write in one thread (send, executor, packet callback)
     * is visible to the others.
     */
    public volatile long handshakeStartTime = ByteUtil.now();
    public volatile boolean handshaked = false;
    /**
     * Holds the random key of the latest request. Both the success and RSA-expired replies are
     * decrypted with it, so a new startHandshake replaces the key used for any later reply.
     */
    public volatile String randomKey = "";

    public boolean isHandshaked() {
        return handshaked;
    }

    /**
     * The rsa-key-expired result code is checked first, then the command, so any other handshake
     * reply goes to onHandshakeResponse whatever its result code. Other packets are sorted by
     * result code, and any unmatched code is ignored.
     */
    public void onMessage(InKeConnPacket packet) {
        // 客户端请求握手，对方无法正确回应，说明客户端的密钥信息过期了，此时需要刷新密钥信息并重新开始握手
        if (packet.rescode.equals(ResultCodes.rsaKeyExpired)) {
            onRsaKeyExpired(packet);
        } else if (packet.cmd.equals(handshakeCommand)) {
            onHandshakeResponse(packet);
        } else if (packet.rescode.equals(ResultCodes.serverReboot)) {
            scheduleReHandshake("server reboot");
        } else if (packet.rescode.equals(ResultCodes.rc4Expired)) {
            scheduleReHandshake("rc4 expired");
        }
    }

    public static HandshakeTask create(ConnChannel connection) {
        return new HandshakeTask(connection);
    }

    public HandshakeTask(ConnChannel connection) {
        this.connection = connection;
        // Per its inline note, 2000 is a 2-second ceiling. The retry delays themselves are decided
        // inside Backoff.runThrottled.
        this.retryTimer = new Backoff(400, 1.5f, 2000 /* 最大2秒 */);
        // The handshake timeout reuses the registry's write timeout in milliseconds and runs on
        // the same executor as the retries.
        this.timeoutTimer = new DelayedRunner(
            ChannelRegistry.requireChannel().getExecutor(),
            ChannelRegistry.requireChannel().getWriteTimeoutMs(),
            TimeUnit.MILLISECONDS
        );
    }

    public final void onRsaKeyExpired(InKeConnPacket packet) {
        try {
            // The expired-key reply is decrypted with the random key of the request it answers,
            // giving the JSON of the replacement RSA key.
            String key = ByteUtil.bytesToString(CryptoCodec.decrypt(packet.getBody(),
                 this.randomKey));
            Logger.warn("Handshake", tagMessage("rsa key 过期, new key: " + key));
            RsaKey rsaKey = RsaKey.fromJson(key);
            // Installing the new key in the shared RSA manager lets the next HandshakeRequest pick
            // up its public id and encryption.
            ChannelRegistry.requireChannel().getRsaManager().setRsaKey(rsaKey);
            scheduleReHandshake("rsa key expired");
        } catch (Exception exp) {
            // A decrypt or parse failure only fires HandshakeErrorEvent; no retry is scheduled
            // from this path.
            ConnChannel channel = this.connection;
            if (channel != null) {
                channel.fireUserEvent(new HandshakeErrorEvent(channel.getType(), exp));
            }
        }
    }

    public void startHandshake() {
        ConnChannel channel = this.connection;
        // A throttled retry that runs after close() ends here.
        if (channel == null) return;

        ConnParam connParam = channel.getConnParam();
        this.handshaked = false;
        Logger.info("Handshake", tagMessage("start handshake"));
        this.handshakeStartTime = ByteUtil.now();

        HandshakeRequest request = new HandshakeRequest(connParam, ChannelRegistry.requireChannel());
        // 生成随机密钥
        this.randomKey = request.getRandomKey();

        byte[] body = request.encode();
        JSONObject extra = request.buildExtras();

        channel.recordAddressAttempt(connParam.uid, channel.getAddress());
        channel.sendBytes(handshakeCommand, body, extra, new FailureListener() {
            @Override
            public void onComplete() {
                Logger.info("Handshake", tagMessage("send handshake request success"));
            }

            @Override
            public void onFailed(int code, String msg) {
                Logger.error("Handshake",
                              tagMessage(String.format("send handshake request failed, code=%s  cause=%s", code, msg)));
                // Send failures are reported like a server rejection, with the transport code as
                // the result code.
                onHandshakeFailed(UInt16.of(code),
                                       String.format("outbound send failed: code=%s", code));
                scheduleReHandshake(
                    String.format("[%s] send handshake failed, retry ...", channel.getId())
                );
            }
        });

        // The timer is armed after the send call. Only onHandshakeResponse or close() cancel it;
        // otherwise the channel gets a timeout event whose cost is the configured delay.
        this.timeoutTimer.schedule(() -> channel.fireUserEvent(
            new HandshakeTimeoutEvent(timeoutTimer.getDelayMillis(),
                                      channel.getType(), channel.getAddress())
        ));
    }

    public final void onHandshakeResponse(InKeConnPacket packet) {
        // Any reply, success or not, stops the timeout and restarts the backoff sequence, so a
        // retry after a rejected reply starts from the first delay again.
        this.retryTimer.reset();
        this.timeoutTimer.cancel();

        if (ByteUtil.isSuccess(packet)) {
            onHandshakeSuccess(packet);
        } else {
            this.onHandshakeFailed(packet.rescode,
                "server code = " + packet.rescode);
        }
    }

    /**
     * Reports the failure through notifyHandshakeResult with success=false and then schedules a retry. After
     * close() neither happens.
     */
    public final void onHandshakeFailed(UInt16 resCode, String message) {
        ConnChannel channel = this.connection;
        if (channel != null) {
            long cost = ByteUtil.now() - this.handshakeStartTime;
            Logger.warn("Handshake", tagMessage("on handshake failed, now retry: " + message));
            ConnSocketAddress address = channel.getAddress();
            channel.notifyHandshakeResult(new HandshakeResultEvent(false, resCode, cost, channel.getType(),  channel.getUserId(), message, address));
            scheduleReHandshake("handshake failed");
        }
    }

    public final void scheduleReHandshake(String reason) {
        Logger.info("Handshake", tagMessage(String.format("reHandshake for reason: %s", reason)));
        // All retries share one executor and one Backoff, so several reasons arriving together are
        // handed to the same throttled runner.
        ScheduledExecutorService service = ChannelRegistry.requireChannel().getExecutor();
        this.retryTimer.runThrottled(
            service, this::startHandshake);
    }

    public void close() {
        this.handshaked = false;
        this.timeoutTimer.cancel();
        this.retryTimer.reset();
        // Cancelling and resetting before dropping the channel stops a pending timeout or backoff
        // state from carrying into a later use of this task.
        this.connection = null;
    }

    public final void onHandshakeSuccess(InKeConnPacket packet) {
        // The flag is set even if the channel has already been closed.
        this.handshaked = true;

        ConnChannel channel = this.connection;
        if (channel != null) {
            long cost = ByteUtil.now() - this.handshakeStartTime;
            // The body is decrypted with the same random key sent in the request; the reply's JSON
            // "key" becomes the session cipher key.
            HandshakeResponse response = HandshakeResponse.fromJson(ByteUtil.bytesToString(
                CryptoCodec.decrypt(packet.getBody(), randomKey)
            ));
            // 存入协商好的加密协议
            channel.setCryptoProvider(new CryptoProvider(response.key));
            // The decoder is installed before onHandshakeResult, so its listeners find the negotiated
            // cipher already in place.
            Logger.info("Handshake", tagMessage("handshake success"));
            ConnSocketAddress address = channel.getAddress();
            channel.onHandshakeResult(new HandshakeResultEvent(true, packet.rescode,
                cost,  channel.getType(), channel.getUserId(), "success", address));
        }
    }

    /**
     * For example, a channel with id 7 gives "[7] start handshake", and after close() the id is
     * "null".
     */
    public final String tagMessage(String message) {
        ConnChannel channel = this.connection;
        String id = channel == null ? "null" : channel.getId();
        return String.format("[%s] %s", id, message);
    }
}
