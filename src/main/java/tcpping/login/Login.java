/*
 * Runs the login phase on a connection. login sends the configured atom info under the heartbeat
 * command code and arms a timeout, while the channel listener registered in the constructor
 * handles replies with that same code. A reply, a timeout, a send failure or an external shutdown
 * ends the phase and reports to both the tracker and the LoginListener, using 2004 when no server
 * code applies. shutdown is made idempotent by finished, and it unregisters the listener and
 * cancels the timer.
 */
package tcpping.login;

import com.wellara.luban.tcpping.conn.codec.uint.UInt16;
import com.wellara.luban.tcpping.conn.phase.login.exp.LoginFailedException;
import com.wellara.luban.tcpping.conn.phase.login.exp.LoginTimeoutException;

import tcpping.conn.TcpPingConnection;
import app.tcp.config.TcpPingConfig;
import app.tcp.listener.MessageListener;
import app.tcp.listener.StateListenerGroup;
import app.tcp.message.ResultCallback;
import tcpping.protocol.TcpProtocol;
import tcpping.protocol.constant.CommandCodes;
import tcpping.util.CommonUtil;
import tcpping.util.LogUtil;
import app.tcp.ping.client.core.util.timer.TimeoutTimer;

import java.util.concurrent.TimeUnit;

import javax.security.auth.login.LoginException;

import org.json.JSONObject;

public class Login {

    public final StateListenerGroup tracker;
    public final TcpPingConnection channel;
    public final LoginListener listener;
    public final MessageListener responseListener = this::onResponse;
    public final TcpPingConfig config;
    public final TimeoutTimer timer;

    /**
     * When true, the next login reply is consumed without a result and without cancelling the
     * timer; login() resets it to false.
     */
    public volatile boolean ignoreResponse;
    public volatile boolean loggingIn;
    public volatile long startTime;
    /**
     * A plain field, unlike the volatile state flags; it is set once by shutdown and checked by
     * login, onResponse and the send-failure callback.
     */
    public boolean finished = false;

    public Login(
            TcpPingConfig config, TcpPingConnection channel,
            StateListenerGroup tracker, LoginListener listener) {

        startTime = CommonUtil.elapsedRealtime();
        ignoreResponse = false;
        loggingIn = false;

        this.listener = listener;
        this.channel = channel;
        this.tracker = tracker;
        this.config = config;

        this.timer = new TimeoutTimer(
                config.getExecutor(), config.getLoginTimeout(), TimeUnit.MILLISECONDS);

        // Listening starts at construction, before login() sends anything.
        channel.addListener(responseListener);
    }

    public void shutdown() {
        if (finished) {
            return;
        }
        finished = true;
        channel.removeListener(responseListener);
        timer.cancel();

        //如果在登录过程中调用了close，则手动回调登录失败
        if (!loggingIn) {
            return;
        }

        this.loggingIn = false;
        final long costTime = CommonUtil.elapsedRealtime() - startTime;
        tracker.onLoginCancel(costTime);
        if (listener != null) {
            listener.onFailure(
                    2004,
                    new LoginException("shutdown manually, " + errorMessage()),
                    costTime
            );
        }
    }

    public void login(ResultCallback callback) {
        if (finished) {
            return;
        }
        loggingIn = true;

        // 准备登录
        LogUtil.info("TcpPingLogin", "3. login");
        tracker.onLoginStart();

        // 发送登录数据，开始登录流程
        this.ignoreResponse = false;
        this.startTime = CommonUtil.elapsedRealtime();

        // The atom info from the config is the login payload, sent under the heartbeat command
        // code that onResponse matches.
        JSONObject atomInfo = config.getAtomInfo();
        channel.send(CommandCodes.cmdHeartbeat, atomInfo, new ResultCallback() {
            @Override
            public void onSuccess(JSONObject data, long elapsedMs) {
                final long costTime = CommonUtil.elapsedRealtime() - startTime;
                if (callback != null) {
                    // Success here forwards the send callback's data with the cost since login
                    // started; the login result itself comes through onResponse.
                    callback.onSuccess(data, costTime);
                }
            }

            @Override
            public void onFailure(int failedCode, Throwable cause, JSONObject data, long elapsedMs) {
                // Already reported by the timeout or a shutdown
                if (finished) {
                    return;
                }
                // Cleared before shutdown, so the send failure is not reported a second time as a
                // cancel.
                loggingIn = false;
                final long costTime = CommonUtil.elapsedRealtime() - startTime;
                if (cause == null) {
                    cause = new LoginFailedException("outbound msg send failed, " + errorMessage());
                }
                tracker.onLoginFailed(costTime);
                if (listener != null) {
                    listener.onFailure(2004, cause, costTime);
                }
                if (callback != null) {
                    callback.onFailure(failedCode, cause, data, costTime);
                }
                shutdown();
            }
        });
         
        // On expiry, the configured timeout rather than the measured time is reported as the cost.
        this.timer.schedule(() -> onTimeout(timer.getTimeout()));
    }

    public void onResponse(TcpProtocol response) {
        if (finished) {
            return;
        }
        if (CommandCodes.cmdHeartbeat.equals(response.cmd)) {
            handleResponse(response);
        }
    }

    public final synchronized void handleSuccess(TcpProtocol response, long costTime) {
        tracker.onLoginSuccess(costTime);
        if (listener != null) {
            listener.onSuccess(costTime);
        }
        shutdown();
    }

    public final void handleResponse(TcpProtocol response) {
        // Cleared even when the reply is ignored, so a later shutdown reports no cancel for it.
        this.loggingIn = false;

        final long costTime = CommonUtil.elapsedRealtime() - startTime;
        if (ignoreResponse) {
            ignoreResponse = false;
            return;
        }

        // The timer is cancelled only for replies that are acted on.
        timer.cancel();
        if (CommonUtil.hasOkResult(response)) {
            handleSuccess(response, costTime);
        } else {
            handleFailure(response, costTime);
        }
    }

    public final synchronized void handleFailure(TcpProtocol response, long costTime) {
        tracker.onLoginFailed(costTime);
        if (listener != null) {
            UInt16 rescode = response.rescode;
            // The server's result code is used when present; otherwise the generic login code 2004
            // is used.
            listener.onFailure(
                    rescode == null ? 2004 : rescode.intValue(),
                    new LoginException("login failed from server: " + response.text),
                    costTime
            );
        }
        shutdown();
    }

    public final synchronized void onTimeout(long timeout) {
        this.loggingIn = false;
        tracker.onLoginTimeout(timeout);
        if (listener != null) {
            listener.onFailure(
                    2004,
                    new LoginTimeoutException("login timeout, " + errorMessage()),
                    timeout
            );
        }
        shutdown();
    }

    public String errorMessage() {
        return "Channel Error=" + channel.getLastError();
    }

}
