/*
 * Drives the login handshake on one ConnChannel. login sends the raw info from ChannelRegistry
 * under the LOGIN command and starts a timeout. onMessage routes the server reply to
 * onLoginResponse, which stops the timer and resets the backoff before branching to success or
 * failure. Failures report a result event and retry login through the Backoff on the registry's
 * executor. State lives in volatile flags and the channel field; reset clears the channel, after
 * which the methods that use it return early.
 */
package app.net.login;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.net.channel.ChannelConfig2;
import app.net.channel.ChannelRegistry;
import app.sdk.link.client.conn.core.constants.ActionType;
import app.sdk.link.client.conn.core.constants.ResultCodes;
import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;
import app.timer.Backoff;
import app.timer.DelayedRunner;
import app.net.channel.core.callback.FailureListener;
import app.sdk.net.lib.conn.client.channel.ConnChannel;
import app.net.login.events.LoginResultEvent;
import app.net.login.events.LoginTimeoutEvent;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
  public static final UInt16 loginCmd = ActionType.LOGIN;
  /**
   * Its delay is the registry's ping timeout in milliseconds, and login schedules the
   * LoginTimeoutEvent on it.
   */
  public final DelayedRunner timer;
  public final Backoff retryScheduler;
  public volatile boolean loggingIn;
  public volatile boolean loggedIn;
  /**
   * Reset at each login, and results report cost as now minus this value: a start at 1000 and a
   * reply at 1250 gives 250.
   */
  public volatile long loginStartTime = ByteUtil.currentTimeMillis();
  public ConnChannel channel;
  /**
   * Set when a non-login packet carries the RELOAD result code; the next login adds is_reload and
   * then clears it.
   */
  public volatile boolean reloadPending = false;

  public LoginManager(ConnChannel channel) {
    this.channel = channel;
    ChannelConfig2 config = ChannelRegistry.requireChannel();
    this.timer = new DelayedRunner(config.getExecutor(), config.getPingTimeoutMs(),
                                   TimeUnit.MILLISECONDS);
    this.retryScheduler = new Backoff(400, 1.5f, 2000);
  }

  public static LoginManager create(ConnChannel channel) {
    return new LoginManager(channel);
  }

  public boolean isLoggedIn() {
    return loggedIn;
  }

  public void onMessage(InKeConnPacket message) {
    // The command is checked first, so a login reply is never handled as a reload, even if its
    // rescode is RELOAD.
    if (loginCmd.equals(message.cmd)) {
      onLoginResponse(message);
    } else if (message.rescode.equals(ResultCodes.RELOAD)) {
      reloadPending = true;
      loggingIn = false;
    }
  }

  public final void scheduleRelogin() {
    retryScheduler.runThrottled(ChannelRegistry.requireChannel().getExecutor(), this::login);
  }

  /**
   * Sends under the login command without touching the flags or the timer, so the server's reply
   * to it also reaches onLoginResponse.
   */
  public void refreshAtomInfo() {
    final ConnChannel channel2 = channel;
    if (channel2 == null) {
      return;
    }
    JSONObject rawInfo = ChannelRegistry.requireChannel().getRawInfo();
    channel2.sendJson(loginCmd, rawInfo, new FailureListener() {
      @Override
      public void onComplete() {
        Logger.info("Login", withPrefix("refreshAtomInfo send success"));
      }

      @Override
      public void onFailed(int errCode, String errMsg) {
        Logger.error("Login", withPrefix(String.format(
            "refreshAtomInfo send failed: code=%s msg=%s",
            errCode, errMsg)));
      }
    });
  }

  public boolean isLoggingIn() {
    return loggingIn;
  }

  public final void onGidResult(InKeConnPacket resp) {
    final ConnChannel channel2 = channel;
    if (channel2 == null) {
      return;
    }
    // A packet with no JSON body is skipped. A body without gid gives an empty string from
    // optString, and that is still set on the channel.
    ByteUtil.ifNotNull(resp.getBodyJson(), object -> {
      String gid2 = object.optString("gid");
      Logger.info("Login", withPrefix("login result, gid: " + gid2 + ", retCode: " + object.optInt(
          "retcode")));
      channel2.setGid(gid2);
    });
  }

  public final void onLoginSuccess(InKeConnPacket resp) {
    final ConnChannel channel2 = channel;
    if (channel2 == null) {
      return;
    }
    long time = ByteUtil.currentTimeMillis() - loginStartTime;
    loggingIn = false;
    // Flags are updated before listeners are notified, so isLoggedIn() is already true when
    // notifyLoginSuccess runs.
    loggedIn = true;
    onGidResult(resp);
    Logger.info("Login", withPrefix("login success"));
    channel2.onLoginResult(
        new LoginResultEvent(true, resp.getBodyText(), resp.rescode, time, channel2.getType(),
                             channel2.getUserId(), channel2.getAddress())
    );
  }

  /**
   * With channel null, later login, refresh and result calls become no-ops.
   */
  public void reset() {
    loggingIn = false;
    loggedIn = false;
    retryScheduler.cancelPending();
    timer.cancel();
    channel = null;
  }

  public void login() {
    // Read once into a local, so a concurrent reset that clears the field cannot null it between
    // checks.
    final ConnChannel channel2 = channel;
    if (channel2 == null) {
      return;
    }
    loggingIn = true;
    loggedIn = false;
    this.loginStartTime = ByteUtil.currentTimeMillis();
    JSONObject rawInfo = ChannelRegistry.requireChannel().getRawInfo();
    // 关键点： 首次不要is_reload标志
    if (reloadPending) {
      markReload(rawInfo);
      reloadPending = false;
    }
    Logger.info("Login", withPrefix("ready to login"));
    channel2.notifyLoginStart(channel2.getUserId(), channel2.getAddress());
    // The protocol type travels in the header JSON next to the raw info body.
    JSONObject headers = new JSONObject();
    try {
      headers.put("proto-type", channel2.getType());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    channel2.sendJsonPair(loginCmd, rawInfo, headers, new FailureListener() {
      @Override
      public void onComplete() {
        Logger.info("Login", withPrefix("login send success"));
      }

      @Override
      public void onFailed(int errCode, String errMsg) {
        Logger.error("Login", withPrefix(String.format(
            "login send outbound failed: code=%s msg=%s",
            errCode, errMsg)));
        onLoginFailed(UInt16.of(errCode), errMsg);
        LoginManager.this.scheduleRelogin();
      }
    });
    // Cancelled by onLoginResponse or reset; otherwise it fires a LoginTimeoutEvent whose cost is
    // the timer delay.
    timer.schedule(() -> channel2
        .fireUserEvent(new LoginTimeoutEvent(timer.getDelayMillis(), channel2.getType(),
                                                  channel2.getAddress())));
  }

  public final void markReload(JSONObject bodyObj) {
    try {
      bodyObj.put("is_reload", true);
    } catch (JSONException e) {
      throw new RuntimeException("impossible", e);
    }
  }

  public final void onLoginResponse(InKeConnPacket resp) {
    Logger.info("Login", withPrefix("login response: " + resp));
    // Both branches run after the timer is stopped and the backoff is reset, so a failure here
    // schedules its retry on a freshly reset backoff.
    retryScheduler.reset();
    timer.cancel();
    if (ByteUtil.isSuccess(resp)) {
      onLoginSuccess(resp);
    } else {
      onLoginFailed(resp.rescode, "server code = " + resp.rescode);
    }
  }

  /**
   * Reached from a server error reply or a failed send. It clears both flags, reports the failure
   * with the elapsed time, then schedules another login.
   */
  public final void onLoginFailed(UInt16 code, String message) {
    final ConnChannel channel2 = channel;
    if (channel2 == null) {
      return;
    }
    long time = ByteUtil.currentTimeMillis() - loginStartTime;
    loggingIn = false;
    loggedIn = false;
    Logger.warn("Login", withPrefix("login failed, reLogin"));
    channel2.notifyLoginResult(
        new LoginResultEvent(false, message, code, time, channel2.getType(), channel2.getUserId(),
                             channel2.getAddress()));
    scheduleRelogin();
  }

  public final String withPrefix(String msg) {
    final ConnChannel channel2 = channel;
    // Tags log lines with the channel id, or with null after reset.
    return String.format("[%s] %s", channel2 == null ? "null" : channel2.getId(), msg);
  }
}
