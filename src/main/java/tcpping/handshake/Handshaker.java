/*
 * Runs the handshake phase on a connection. handshake sends a HandshakeRequest and arms a timeout,
 * while the channel listener registered in the constructor picks out replies with the handshake
 * command code. Each end path (reply, timeout, send failure) clears handshaking and then calls
 * shutdown. shutdown unregisters the listener, cancels the timer and is guarded by finished, so it
 * runs only once. A successful reply yields the session cipher, which is exposed through
 * getSession.
 */
package tcpping.handshake;

import com.wellara.luban.tcpping.conn.codec.uint.UInt16;
import com.wellara.luban.tcpping.conn.phase.handshake.exp.HandshakeFailedException;
import com.wellara.luban.tcpping.conn.phase.handshake.exp.HandshakeTimeoutException;

import tcpping.conn.TcpPingConnection;
import app.tcp.config.TcpPingConfig;
import app.tcp.listener.MessageListener;
import app.tcp.listener.StateListenerGroup;
import app.tcp.message.ResultCallback;
import app.tcp.message.TcpPingConnMsgFactory;
import tcpping.protocol.TcpProtocol;
import tcpping.protocol.constant.CommandCodes;
import tcpping.util.CommonUtil;
import tcpping.util.LogUtil;
import app.tcp.ping.client.core.util.cipher.CipherAlgo;
import app.tcp.ping.client.core.util.cipher.KeyDerivation;
import app.tcp.ping.client.core.util.timer.TimeoutTimer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Handshaker {

    public static final UInt16 handshakeType = CommandCodes.cmdDisconnect;

    public final long connId;
    public final TcpPingConnection channel;
    public final HandshakeListener listener;
    public final StateListenerGroup tracker;
    public final TcpPingConfig config;
    public final TimeoutTimer timer;
    public final TcpPingConnMsgFactory reporter;

    /**
     * Nonce of the request in flight; handleSuccess needs it to derive the session key from the
     * reply body.
     */
    public volatile String nonce;
    public volatile long startTime;
    /**
     * True from handshake() until an outcome; shutdown uses it to decide whether to report a
     * manual cancel.
     */
    public volatile boolean handshaking;

    public volatile CipherAlgo session;
    public final MessageListener responseListener = this::handleResponse;
    /**
     * Set once by shutdown; after that, handshake calls, incoming replies and late send failures
     * are ignored.
     */
    public volatile boolean finished = false;

    public Handshaker(
            long connId, TcpPingConfig config,
            TcpPingConnection channel, TcpPingConnMsgFactory reporter,
            StateListenerGroup tracker, HandshakeListener listener) {

        nonce = "";
        startTime = 0;
        handshaking = false;

        // Registered before handshake() is called, so the listener is already in place when the
        // request goes out.
        channel.addListener(responseListener);

        this.listener = listener;
        this.connId = connId;
        this.reporter = reporter;
        this.tracker = tracker;
        this.channel = channel;
        this.config = config;
        this.timer = new TimeoutTimer(
                config.getExecutor(),
                config.getHandshakeTimeout(), TimeUnit.MILLISECONDS);

    }

    /**
     * 关闭
     */
    public void shutdown() {
        if (finished) {
            return;
        }
        finished = true;
        channel.removeListener(responseListener);
        timer.cancel();

        //如果在握手过程中调用了close，则手动回调握手失败
        if (!handshaking) {
            return;
        }
        this.handshaking = false;
        final long costTime = CommonUtil.elapsedRealtime() - startTime;
        tracker.onHandshakeCancel(connId, costTime);
        if (listener != null) {
            listener.onFailure(
                    2003,
                    new HandshakeFailedException("shutdown manually, " + errorMessage()),
                    costTime
            );
        }
    }

    public final void handleResponse(TcpProtocol response) {
        if (finished) {
            return;
        }
        // Messages with other command codes are left to other listeners on the same channel.
        if (response.cmd.equals(handshakeType)) {
            onResponse(response);
        }
    }

    public final void onResponse(TcpProtocol response) {
        // Cost is measured from the start time set in handshake(), and the timer is cancelled
        // before the outcome is dispatched.
        final long costTime = CommonUtil.elapsedRealtime() - startTime;
        this.handshaking = false;
        timer.cancel();
        if (CommonUtil.hasOkResult(response)) {
            handleSuccess(response, costTime);
        } else {
            handleFailure(response, costTime);
        }
    }

    /**
     * 开始握手流程
     *
     * @param callback 结果回调
     */
    public void handshake(final ResultCallback callback) {

        if (finished) {
            return;
        }

        this.handshaking = true;

        // 准备握手
        LogUtil.info("TcpPingHandshake", "2. handshake");
        tracker.onHandshakeStart(connId);

        // 发送握手请求
        this.startTime = CommonUtil.elapsedRealtime();
        HandshakeRequest request = new HandshakeRequest(connId, config, reporter);
        // Stored before sending, so a fast reply can already be decoded with the matching nonce.
        nonce = request.getNonce();
        TcpProtocol p = request.buildMessage();

        channel.sendMessage(p, new ResultCallback() {
            @Override
            public void onSuccess(JSONObject data, long elapsedMs) {
                final long costTime = CommonUtil.elapsedRealtime() - startTime;
                if (callback != null) {
                    // Success here concerns only the send and passes null data; the handshake
                    // result arrives later through handleResponse and the listener.
                    callback.onSuccess(null, costTime);
                }
            }

            @Override
            public void onFailure(int failedCode, Throwable cause, JSONObject data, long elapsedMs) {
                // Already reported by the timeout or a shutdown
                if (finished) {
                    return;
                }
                // Cleared before shutdown, so the failure is reported once as a send failure and
                // not again as a cancel.
                handshaking = false;
                final long costTime = CommonUtil.elapsedRealtime() - startTime;
                tracker.onHandshakeFailed(connId, costTime);
                if (cause == null) {
                    cause = new HandshakeFailedException("outbound msg send failed, " + errorMessage());
                }
                if (listener != null) {
                    listener.onFailure(2003, cause, costTime);
                }
                if (callback != null) {
                    callback.onFailure(failedCode, cause, data, costTime);
                }
                shutdown();
            }
        });

        // The timer starts after the send call returns; on expiry, the configured timeout value is
        // reported as the cost.
        this.timer.schedule(() -> onTimeout(timer.getTimeout()));
        
    }

    public final synchronized void handleSuccess(TcpProtocol response, long costTime) {
        // The reply body and the request nonce feed KeyDerivation; the resulting bytes become a
        // string that is parsed as JSON carrying the key for the session cipher.
        final String keyHex = CommonUtil.bytesToString(KeyDerivation.derive(response.body, nonce));
        HandshakeResponse r = HandshakeResponse.parse(keyHex);
        session = new CipherAlgo(r.key);

        tracker.onHandshakeSuccess(connId, costTime);
        listener.onSuccess(costTime);

        shutdown();
    }

    public final synchronized void handleFailure(TcpProtocol response, long costTime) {
        UInt16 rescode = response.rescode;
        // The server's result code is passed on when present; otherwise the generic handshake code
        // 2003 is used.
        int reason = rescode == null ? 2003 : rescode.intValue();
        tracker.onHandshakeFailed(connId, costTime);
        listener.onFailure(reason, new HandshakeFailedException("handshake failed from server: " + response.text), costTime);
        shutdown();
    }

    public final synchronized void onTimeout(long timeout) {
        this.handshaking = false;
        tracker.onHandshakeTimeout(timeout);
        listener.onFailure(
                2003,
                new HandshakeTimeoutException("handshake timeout, " + errorMessage()),
                timeout);
        shutdown();
    }

    public CipherAlgo getSession() {
        return session;
    }

    public String errorMessage() {
        return "Channel Error=" + channel.getLastError();
    }

}
