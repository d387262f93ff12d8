/*
 * Drives the WeChat Flutter channel under Robolectric the way Dart does, and plays WeChat's side
 * with intents. A call that needs WeChat is sent without waiting, and the auth request the SDK
 * started is read back. WeChat's answer is then delivered as a checksummed intent to the app's
 * WXEntryActivity, and the tests poll until Dart's reply arrives. Login and bind also go through
 * the user SDK, which is initialised against StandInServer. Each test first resets the SDK
 * singletons that the JVM keeps between tests.
 */
package wechat.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import app.user.flutter.FlutterUserSDK;
import app.user.login.PhoneLoginExec;

import com.obronix.common.user.manager.LoginNetManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import example.Host;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import user.listener.ListenerDispatcher;
import user.listener.UserSession;
import wechat.core.impl.ResponseDispatcher;
import wechat.core.impl.WechatAuthManager;

@RunWith(RobolectricTestRunner.class)
public class WechatFlutterPluginTest {
    private static final String CHANNEL = "nvwa_user_wx";
    private static final String USER = "com.wellara.nvwa/nvwa_user";
    private static final String APP_ID = "wx5e2f7a4b9c1d3e60";
    /**
     * Sent as WeChat's SDK version in every answer and also fed into the checksum, so both must
     * use this same value.
     */
    private static final int WECHAT_SDK_VERSION = 638058496;

    private Host host;

    @Before
    public void startApp() {
        host = Host.start();
        // The SDKs' singletons as a new app process has them (the JVM keeps them between tests).
        WechatAuthManager.getInstance().wxApi = null;
        WechatAuthManager.getInstance().authCallback = null;
        // Resetting this lets the first login of a test through the one-second throttle that
        // aSecondLoginWithinOneSecondIsDropped exercises.
        WechatAuthManager.getInstance().lastRequestTime = -1;
        ResponseDispatcher.getInstance().listeners.clear();
        // Cleared likewise, so no request time is left over from an earlier test.
        LoginNetManager.lastRequestTime = -1;
        FlutterUserSDK.getInstance().hasInit = false;
        FlutterUserSDK.getInstance().proxyService = null;
        UserSession.instance = null;
        PhoneLoginExec.instance = null;
        ListenerDispatcher.instance = null;
    }

    private Object call(String method, Object args) {
        // Blocks for up to 5000 on the channel and returns only the reply's value.
        return host.callAndWait(CHANNEL, method, args, 5000).value;
    }

    /** WeChat installed, the app registered with it, and the user SDK started as Dart does. */
    private void registeredWithUserSdk() {
        // WeChat is installed before registration, and the env, service info and user channels are
        // initialised in the order Dart calls them. This points the user SDK at StandInServer
        // before login or bind run.
        host.installWechat(true);
        call("registerWechat", Map.of("appId", APP_ID));
        host.callAndWait("inke_env", "getCurrentEnv", null, 1000);
        host.callAndWait("nvwa_serviceinfo", "init", Map.of("baseUrl", StandInServer.BASE_URL), 1000);
        host.callAndWait(USER, "init", null, 5000);
    }

    /** Sends a call whose answer waits for WeChat; the holder fills when Dart is answered. */
    private Host.Reply[] send(String method, Object args) {
        // A one-element holder, so the reply lambda can set a result that the test reads later.
        Host.Reply[] reply = new Host.Reply[1];
        host.call(CHANNEL, method, args, r -> reply[0] = r);
        // One short idle lets the main looper run the call, so the SDK has started WeChat before
        // authRequestToWechat looks.
        host.idle(10);
        return reply;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> await(Host.Reply[] reply) {
        // Polls for up to 300 × 10 = 3000 of idle time. If Dart is never answered, reply[0] stays
        // null and the cast below makes the test fail.
        for (int i = 0; i < 300 && reply[0] == null; i++) {
            host.idle(10);
        }
        return (Map<String, Object>) reply[0].value;
    }

    /** The auth request the SDK handed to WeChat, or null. */
    private Bundle authRequestToWechat() {
        // getNextStartedActivity consumes the queued intent, so each call sees the next start, or
        // null when none is left.
        Intent started = shadowOf(host.app()).getNextStartedActivity();
        // A started activity outside WeChat's package counts as no request, and it is still
        // consumed.
        return started != null && Host.WECHAT_PACKAGE.equals(started.getComponent().getPackageName()) ? started.getExtras() : null;
    }

    /** WeChat's answer: the response as the SDK's Resp.toBundle writes it, in WeChat's checksummed message. */
    private void wechatAnswers(BaseResp resp) throws Exception {
        Bundle extras = new Bundle();
        // The response writes its own fields, type and errCode included, into the extras, just as
        // the SDK serialises them.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + APP_ID;
        // The answer targets the app's WXEntryActivity, and its checksum extra is computed from
        // the same content, version and package that the intent carries.
        host.deliver(new Intent().setComponent(new ComponentName(host.app(), "com.wellara.nvwa.wxapi.WXEntryActivity"))
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", WECHAT_SDK_VERSION)
                .putExtra("_mmessage_appPackage", Host.WECHAT_PACKAGE)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, WECHAT_SDK_VERSION, Host.WECHAT_PACKAGE)));
    }

    private static SendAuth.Resp auth(int errCode, String code, Bundle request) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The state is echoed from the request WeChat received, so the answer pairs with that
        // request.
        resp.state = request.getString("_wxapi_sendauth_req_state");
        return resp;
    }

    @Test
    public void registerWechatRegistersTheAppWithWechat() {
        host.installWechat(true);
        assertEquals(true, call("registerWechat", Map.of("appId", APP_ID)));
        assertTrue(WechatAuthManager.getInstance().isWxApiRegistered());
        // Registration shows up as the last broadcast sent, carrying a registerapp message for
        // APP_ID.
        Intent register = shadowOf(host.app()).getBroadcastIntents().get(shadowOf(host.app()).getBroadcastIntents().size() - 1);
        assertEquals("weixin://registerapp?appid=" + APP_ID, register.getStringExtra("_mmessage_content"));
    }

    @Test
    public void isWechatAppInstalledAsksTheDevice() {
        call("registerWechat", Map.of("appId", APP_ID));
        // WeChat is not yet installed here, although registerWechat was already called.
        assertEquals(false, call("isWechatAppInstalled", null));
        host.installWechat(true);
        assertEquals(true, call("isWechatAppInstalled", null));
        host.installWechat(false);
        assertEquals(false, call("isWechatAppInstalled", null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginWithWechatSignsInWithTheCodeWechatAnswers() throws Exception {
        registeredWithUserSdk();
        Host.Reply[] reply = send("loginWithWechat", Map.of("scope", "snsapi_userinfo", "openId", "o-dart"));
        Bundle request = authRequestToWechat();
        assertEquals("snsapi_userinfo", request.getString("_wxapi_sendauth_req_scope"));
        // nanoTime makes the code differ on every run and every test.
        wechatAnswers(auth(0, "code-" + System.nanoTime(), request));
        Map<String, Object> answer = await(reply);
        assertEquals(0, answer.get("dm_error"));
        Map<String, Object> user = (Map<String, Object>) answer.get("data");
        // The signed-in user's first bind_info entry names the weixin platform.
        assertEquals("weixin", ((Map<String, Object>) ((List<?>) user.get("bind_info")).get(0)).get("plat"));
        // The user channel's getUid returns the same uid, so the login reached the user SDK's
        // session too.
        assertEquals(user.get("uid"), ((Map<?, ?>) host.callAndWait(USER, "getUid", null, 1000).value).get("data"));
    }

    @Test
    public void wechatBindAddsWechatToTheSignedInAccount() throws Exception {
        registeredWithUserSdk();
        // nextInt(89_999_999) gives 0 to 89,999,998, so the number runs from 13910000000 to
        // 13999999998. Each run uses a fresh 11-digit phone.
        String phone = "139" + (10_000_000 + ThreadLocalRandom.current().nextInt(89_999_999));
        host.callAndWait(USER, "getMobilePhoneLoginCode", Map.of("area_code", "86", "phone_num", phone), 5000);
        // The account is signed in by phone with code 1234 first, so the bind has an account to
        // attach WeChat to.
        host.callAndWait(USER, "loginWithMobilePhone", Map.of("area_code", "86", "phone_num", phone, "code", "1234"), 5000);
        assertEquals(false, call("isWechatBind", null));
        Host.Reply[] reply = send("wechatBind", null);
        wechatAnswers(auth(0, "code-" + System.nanoTime(), authRequestToWechat()));
        // A successful bind replies with only dm_error 0 and no data.
        assertEquals(Map.of("dm_error", 0), await(reply));
        assertEquals(true, call("isWechatBind", null));
    }

    @Test
    public void fetchWechatCodeAnswersTheCode() throws Exception {
        registeredWithUserSdk();
        Host.Reply[] reply = send("fetchWechatCode", null);
        wechatAnswers(auth(0, "code-7", authRequestToWechat()));
        // The code WeChat answers reaches Dart unchanged.
        assertEquals(Map.of("dm_error", 0, "data", Map.of("code", "code-7")), await(reply));
    }

    @Test
    public void aDeniedOrCancelledAuthAnswersTheError() throws Exception {
        registeredWithUserSdk();
        Host.Reply[] login = send("loginWithWechat", Map.of("scope", "snsapi_userinfo"));
        // -4 is the SDK's auth-denied code, and the plugin maps it to -10014.
        wechatAnswers(auth(-4, null, authRequestToWechat()));
        assertEquals(Map.of("dm_error", -10014, "error_msg", "Wechat user refused"), await(login));
        Host.Reply[] code = send("fetchWechatCode", null);
        // -2 is the SDK's user-cancel code, and the plugin maps it to -10013.
        wechatAnswers(auth(-2, null, authRequestToWechat()));
        assertEquals(Map.of("dm_error", -10013, "error_msg", "Wechat user to cancel"), await(code));
    }

    @Test
    public void aSecondLoginWithinOneSecondIsDropped() throws Exception {
        registeredWithUserSdk();
        Host.Reply[] first = send("loginWithWechat", null);
        Bundle request = authRequestToWechat();
        Host.Reply[] second = send("loginWithWechat", null);
        // The second login, sent straight after the first, never reaches WeChat.
        assertNull(authRequestToWechat());
        wechatAnswers(auth(-4, null, request));
        assertEquals(-10014, await(first).get("dm_error"));
        // Even after the first login is answered, the dropped call gets no reply at all.
        assertNull(second[0]);
        // Idling 1000 moves past the one-second window, so the next login reaches WeChat again.
        host.idle(1000);
        send("loginWithWechat", null);
        assertTrue(authRequestToWechat() != null);
    }

    @Test
    public void registerWXRespSendsShareAndPayAnswersToDart() throws Exception {
        host.installWechat(true);
        call("registerWechat", Map.of("appId", APP_ID));
        assertEquals(true, call("registerWXResp", null));
        // Registering twice still delivers each answer once, as the single event checked below
        // shows.
        call("registerWXResp", null);
        PayResp pay = new PayResp();
        pay.prepayId = "wx-prepay-1";
        pay.extData = "order-9";
        wechatAnswers(pay);
        assertEquals(1, host.events().size());
        assertEquals("onPayResponse", host.events().get(0).name);
        Map<?, ?> map = (Map<?, ?>) host.events().get(0).value;
        // Type 5 is the SDK's pay command type. errCode is 0 because the PayResp leaves it at its
        // default.
        assertEquals(List.of(0, 5, "wx-prepay-1", "order-9"), List.of(map.get("errCode"), map.get("type"), map.get("prepayId"), map.get("extData")));
    }

    @Test
    public void anAnswerOfAnUnknownTypeReachesNoOneAndRegistersFromTheManifest() throws Exception {
        host.installWechat(true);
        call("registerWXResp", null);
        // An OpenWebview answer produces no event for Dart.
        wechatAnswers(new OpenWebview.Resp());
        assertEquals(0, host.events().size());
        // registerWechat was never called in this test, yet after registerWXResp the manager's
        // appId equals APP_ID.
        assertEquals(APP_ID, WechatAuthManager.getInstance().appId);
    }
}
