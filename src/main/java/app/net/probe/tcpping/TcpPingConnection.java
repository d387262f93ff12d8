/*
 * Sends TCP ping probes over a channel and reports one outcome for each probe. ping builds a
 * connect-command message whose body is the requested number of zero bytes. When a callback is
 * given, ping files the callback, send time, size and a timeout timer in four maps under the
 * message's sequence number, then sends the message. Three paths then race to finish the probe: a
 * matching response, a send failure and the timeout task. Each path clears all four entries at
 * once, and only the path that obtains the callback builds a TcpPingReport with RttCalculator
 * stats. The constructor wires the channel and listener, and close tears them down.
 */
package app.net.probe.tcpping;

import android.content.Context;

import app.net.probe.tcpping.calc.RttCalculator;
import app.tcpping.callback.TcpPingCallback;
import tcpping.conn.ConnectResultCallback;
import tcpping.handler.type.VarLong;
import app.tcp.config.TcpPingConfig;
import app.tcp.listener.MessageListener;
import app.tcp.message.ResultCallback;
import tcpping.protocol.TcpProtocol;
import tcpping.protocol.constant.CommandCodes;
import tcpping.util.CommonUtil;
import app.tcp.ping.client.core.util.rsa.RsaManager;
import app.tcp.ping.client.core.util.timer.TimeoutTimer;
import tcpping.util.TcpLogger;

import com.wellara.luban.tcpping.callback.TcpPingReport;
import com.wellara.luban.tcpping.conn.codec.uint.UInt16;
import com.quavatro.ingkee.atom.AtomManager;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TcpPingConnection {

    /**
     * Built in the constructor; ping reads host and port from it, and the timers run on its
     * executor.
     */
    public final TcpPingConfig config;

    /**
     * The lower-level channel class that shares this simple name; it builds and sends messages and
     * delivers inbound ones to responseListener.
     */
    public final tcpping.conn.TcpPingConnection channel;

    public final TcpLogger logger = new TcpLogger.DefaultLogger();

    public final RttCalculator calculator = new RttCalculator();

    /**
     * This map and the three below are keyed by the message sequence number as an int, and hold
     * entries only while a ping with a callback is outstanding.
     */
    public final ConcurrentHashMap<Integer, TcpPingCallback> pendingCallbacks = new ConcurrentHashMap<>();

    public final ConcurrentHashMap<Integer, Long> sendTimes = new ConcurrentHashMap<>();

    public final ConcurrentHashMap<Integer, Long> packageSizes = new ConcurrentHashMap<>();

    public final ConcurrentHashMap<Integer, TimeoutTimer> timeouts = new ConcurrentHashMap<>();

    public final Object lock = new Object();

    public TcpPingConnection(Context context, String host, int port, long sessionId, long timeoutSec) {
        // Seconds to milliseconds, e.g. 5 becomes 5000; the same value bounds connect, handshake
        // and login.
        long timeout = timeoutSec * 1000L;

        TcpPingConfig config = new TcpPingConfig();
        config.session = VarLong.valueOf(sessionId);
        config.rsaManager = new RsaManager(context);
        config.connectTimeout = (int) timeout;
        config.handshakeTimeout = (int) timeout;
        config.loginTimeout = (int) timeout;
        config.host = host;
        config.port = port;
        // The supplier builds a fresh JSONObject from the current params map each time the config
        // asks, not once at construction.
        config.atomInfoSource = () -> new JSONObject(AtomManager.getInstance().getAtomModel().getParamsMap());
        config.logger = logger;

        this.config = config;
        this.channel = new tcpping.conn.TcpPingConnection(config);
        // Registered before any ping is sent, so replies reach onResponse.
        this.channel.addListener(responseListener);
        this.calculator.attach(channel);
    }

    /**
     * Matches a reply to its ping only by sequence number, so a reply with a null seq is ignored.
     */
    public final void onResponse(TcpProtocol response) {
        logger.info("TcpPingConnection", String.format(Locale.ENGLISH, "tcp ping response ----> seq=%s", response.seq));
        UInt16 seq = response.seq;
        if (seq == null) return;

        int code = seq.intValue();

        final TcpPingCallback responseCallback;
        final Long responseSendTime;
        final TimeoutTimer timeoutTimer;
        final Long pkgSize;
        // Removal happens under the lock so that only one of the response, failure and timeout paths claims
        // the callback, and the others find null.
        synchronized (lock) {
            responseCallback = pendingCallbacks.remove(code);
            responseSendTime = sendTimes.remove(code);
            pkgSize = packageSizes.remove(code);
            timeoutTimer = timeouts.remove(code);
        }

        // The timer is cancelled even when no callback was found.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        // Returns when nothing is outstanding for this seq, e.g. the ping was sent without a
        // callback or another path already finished it.
        if (responseCallback == null || responseSendTime == null || pkgSize == null) return;

        long endTime = CommonUtil.elapsedRealtime();
        // E.g. sent at 1000 and answered at 1080 gives 80, the same unit the timeout path passes
        // as milliseconds.
        long costTime = endTime - responseSendTime;

        final TcpPingReport report = new TcpPingReport();
        report.data = calculator.calculate(pkgSize, costTime);

        // An OK result reports code 0; otherwise the server's rescode and text go both to the
        // report and to onFailure.
        if (CommonUtil.hasOkResult(response)) {
            report.success = true;
            report.code = 0;
            report.errorMsg = "";
            responseCallback.onSuccess(report);
        } else {
            int resCode = response.rescode.intValue();
            String resMsg = response.text;
            report.success = false;
            report.code = resCode;
            report.errorMsg = "failed from server: " + resMsg;
            responseCallback.onFailure(resCode, resMsg, null, report);
        }
    }

    /**
     * Only cmdConnect messages count as ping replies; other commands on the channel are ignored.
     */
    public final MessageListener responseListener = message -> {
        if (message == null) return;

        if (CommandCodes.cmdConnect.equals(message.cmd)) {
            onResponse(message);
        }
    };

    /**
     * Goes straight to channel.connect and is not tracked in the maps or timed out here.
     */
    public void sendPacket(long sendSize, ConnectResultCallback callback) {
        this.channel.connect(sendSize, callback);
    }

    public void ping(long length, long timeoutSec, final TcpPingCallback callback) {
        final String host = config.host;
        final int port = config.port;

        logger.info("TcpPingConnection", String.format(Locale.ENGLISH, "tcp ping start ----> %s(:%d), package size = %d", host, port, length));

        // buildMessage assigns the sequence number that later ties the reply back to this ping.
        TcpProtocol message = this.channel.buildMessage(CommandCodes.cmdConnect, null);
        // A negative length gives an empty body through zeroBytes.
        message.body = zeroBytes((int) length);
        message.bodyLength = UInt16.valueOf(message.body.length);
        final int code = message.seq.intValue();

        TimeoutTimer timeoutTimer = null;
        // Without a callback nothing is recorded and no timer is made, so the ping is sent and
        // forgotten.
        if (callback != null) {
            timeoutTimer = new TimeoutTimer(this.config.getExecutor(), timeoutSec, TimeUnit.SECONDS);
            // The entries are stored before sending so that a fast reply already finds them.
            pendingCallbacks.put(code, callback);
            sendTimes.put(code, CommonUtil.elapsedRealtime());
            packageSizes.put(code, length);
            timeouts.put(code, timeoutTimer);
        }

        final TimeoutTimer finalOuterTimeoutTimer = timeoutTimer;

        // Set only when the write succeeds; the timeout report includes it to show whether the
        // packet left.
        final AtomicBoolean isSuccess = new AtomicBoolean(false);

        channel.sendMessage(message, new ResultCallback() {
            @Override
            public void onFailure(int i, Throwable throwable, JSONObject jsonObject, long costTime) {
                getLogger(TcpPingConnection.this).error("TcpPingConnection", String.format(Locale.ENGLISH, "tcp ping failed ----> %s(:%d), package size = %d", host, port, length), throwable);

                if (callback != null) {
                    final Object pending;
                    synchronized (lock) {
                        pending = getPendingCallbacks(TcpPingConnection.this).remove(code);
                        getSendTimes(TcpPingConnection.this).remove(code);
                        getPackageSizes(TcpPingConnection.this).remove(code);
                        getTimeouts(TcpPingConnection.this).remove(code);
                    }
                    // The timer is non-null here because it is always made when the callback is
                    // non-null.
                    finalOuterTimeoutTimer.cancel();
                    // The ping was already answered or reported as timed out
                    if (pending == null) return;

                    // E.g. "code: 3, cause:java.io.IOException, channel error:…" followed by the
                    // channel's last error.
                    String error = "code: " + i + ", cause:" + throwable + ", " + describeChannel();

                    final TcpPingReport report = new TcpPingReport();
                    report.success = false;
                    report.code = i;
                    report.errorMsg = error;
                    // Uses the cost time supplied by the channel's failure callback, not the
                    // stored send time.
                    report.data = getCalculator(TcpPingConnection.this).calculate(length, costTime);

                    callback.onFailure(i, error, throwable, report);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject, long l) {
                // Marks only the outbound write; the final outcome still comes from the reply, a
                // failure or the timeout.
                isSuccess.set(true);
                getLogger(TcpPingConnection.this).info("TcpPingConnection", String.format(Locale.ENGLISH, "tcp ping send outbound success ----> %s(:%d), package size = %d", host, port, length));
            }
        });

        if (finalOuterTimeoutTimer == null) return;

        // Scheduled after sendMessage returns, with the timeoutSec passed to this ping rather than
        // the connect timeout.
        finalOuterTimeoutTimer.schedule(() -> {
            final TcpPingCallback pending;
            synchronized (lock) {
                pending = pendingCallbacks.remove(code);
                sendTimes.remove(code);
                packageSizes.remove(code);
                timeouts.remove(code);
            }

            // The ping was already answered or reported as failed
            if (pending == null) return;

            final TcpPingReport report = new TcpPingReport();
            report.success = false;
            // The failure is reported with code 2005 and an empty errMsg, and the details go into
            // report.errorMsg. The stats use the whole timeout as cost, e.g. 3 s becomes 3000 ms.
            report.code = 2005;
            report.errorMsg = "whole timeout: outbound success = " + isSuccess.get() + ", " + describeChannel();
            report.data = calculator.calculate(length, timeoutSec * 1000);
            callback.onFailure(2005, "", null, report);
        });
    }

    /**
     * Appended to failure and timeout messages to carry the channel's last recorded error.
     */
    public String describeChannel() {
        return "channel error:" + channel.getLastError();
    }

    /**
     * Outstanding callbacks are dropped without being called, and the config's default executor is
     * shut down, so the object cannot be reused afterwards.
     */
    public void close() {
        calculator.release();
        channel.close();
        channel.removeListener(responseListener);

        pendingCallbacks.clear();
        sendTimes.clear();
        packageSizes.clear();
        config.defaultExecutor.shutdownNow();
    }

    /**
     * Clamps negatives to zero, e.g. -3 gives an empty array.
     */
    public final byte[] zeroBytes(int length) {
        length = Math.max(length, 0);
        byte[] byteArray = new byte[length];
        Arrays.fill(byteArray, (byte) 0);
        return byteArray;
    }

    /**
     * These static accessors are used from the anonymous ResultCallback in ping; the maps come
     * back as raw types.
     */
    public static TcpLogger getLogger(TcpPingConnection connection) {
        return connection.logger;
    }

    public static ConcurrentHashMap getPendingCallbacks(TcpPingConnection connection) {
        return connection.pendingCallbacks;
    }

    public static ConcurrentHashMap getSendTimes(TcpPingConnection connection) {
        return connection.sendTimes;
    }

    public static ConcurrentHashMap getPackageSizes(TcpPingConnection connection) {
        return connection.packageSizes;
    }

    public static ConcurrentHashMap getTimeouts(TcpPingConnection connection) {
        return connection.timeouts;
    }

    public static RttCalculator getCalculator(TcpPingConnection connection) {
        return connection.calculator;
    }
}
