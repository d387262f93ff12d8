/*
 * Drives the user plugin channel through Host against the local server, covering init gating,
 * phone-code, visitor and password login, binding and rebinding a phone, profile and model
 * storage, and a session ended from another device. Each test gets a new host, resets the SDK
 * singletons with restartSdk and points service info at the server before calling init itself. A
 * random phone number makes each test a new account. The helpers wrap callAndWait with a 5 s wait,
 * and post sends another device's requests straight to the server. One test also calls restartSdk
 * mid-test to check what survives.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;

import app.user.flutter.FlutterUserSDK;
import app.user.login.PhoneLoginExec;

import example.Host;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceInfoHandler;
import standin.StandInServer;
import user.listener.ListenerDispatcher;
import user.listener.UserSession;

@RunWith(RobolectricTestRunner.class)
public class NvwaUserPluginTest {
    private static final String CHANNEL = "com.wellara.nvwa/nvwa_user";
    /**
     * Code used for every successful check; phoneCodeLoginGivesTheLoginStateUntilLogout sends 0000
     * and expects 1003.
     */
    private static final String CODE = "1234";

    private Host host;
    private String phone;

    @Before
    public void startApp() {
        host = Host.start();
        restartSdk();
        host.callAndWait("inke_env", "getCurrentEnv", null, 1000);
        host.callAndWait("nvwa_serviceinfo", "init", Map.of("baseUrl", StandInServer.BASE_URL), 1000);
        // Prefix 139 with an eight-digit tail; rebindNeedsTheOriginalPhoneCheckFirst swaps the
        // prefix to get a second number.
        phone = "139" + (10_000_000 + ThreadLocalRandom.current().nextInt(89_999_999));
    }

    /** The SDK's singletons as a new app process has them (the JVM keeps them between tests). */
    static void restartSdk() {
        // Clears the init flag and proxy service and nulls the singleton fields, but touches no
        // stored data; that is what lets profileChangesReachTheServerAndTheModelSurvivesARestart
        // still find its login afterwards.
        FlutterUserSDK.getInstance().hasInit = false;
        FlutterUserSDK.getInstance().proxyService = null;
        UserSession.instance = null;
        PhoneLoginExec.instance = null;
        ListenerDispatcher.instance = null;
    }

    private Host.Reply reply(String method, Object args) {
        // Returns the whole reply so tests can read its kind and message when the channel answers
        // with an error instead of a map.
        return host.callAndWait(CHANNEL, method, args, 5000);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> call(String method, Object args) {
        return (Map<String, Object>) reply(method, args).value;
    }

    private Object data(String method) {
        return call(method, null).get("data");
    }

    private static Map<String, Object> args(Object... keysAndValues) {
        // Unlike Map.of, a HashMap accepts null values, which passwordLogin passes when there is
        // no code.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> loginByCode(String phone) {
        // A login kept from an earlier start re-checks its session at init: let that answer arrive first.
        host.idle(300);
        // Asserts that the code request succeeded; the returned login data carries uid and sid.
        assertEquals(0, call("getMobilePhoneLoginCode", args("area_code", "86", "phone_num", phone)).get("dm_error"));
        return (Map<String, Object>) call("loginWithMobilePhone", args("area_code", "86", "phone_num", phone, "code", CODE)).get("data");
    }

    private List<String> eventNames() {
        // Names of all user-channel events so far, in the order they arrived.
        List<String> names = new ArrayList<>();
        for (Host.Event event : host.events()) {
            if (CHANNEL.equals(event.channel)) {
                names.add(event.name);
            }
        }
        return names;
    }

    @Test
    public void initGatesEveryOtherMethodWithTheSdkError() {
        Host.Reply before = reply("isLoggedIn", null);
        assertEquals("error", before.kind);
        // Before init every method answers with this error message.
        assertEquals("用户SDK 未初始化，无法使用相关的功能", before.message);
        assertEquals(0, call("init", null).get("dm_error"));
        assertEquals(false, data("isLoggedIn"));
        assertEquals("notImplemented", reply("noSuchMethod", null).kind);
    }

    @Test
    public void phoneCodeLoginGivesTheLoginStateUntilLogout() {
        call("init", null);
        call("getMobilePhoneLoginCode", args("area_code", "86", "phone_num", phone));
        assertEquals(1003, call("loginWithMobilePhone", args("area_code", "86", "phone_num", phone, "code", "0000")).get("dm_error"));
        Map<String, Object> user = loginByCode(phone);
        assertEquals(true, data("isLoggedIn"));
        assertEquals(user.get("uid"), data("getUid"));
        assertEquals(user.get("sid"), data("getSession"));
        assertEquals(Map.of("sid", user.get("sid"), "valid", true), data("checkSession"));
        assertEquals(0, call("logout", null).get("dm_error"));
        assertEquals(false, data("isLoggedIn"));
        // The exact sequence of events from init through logout, so any extra or reordered
        // lifecycle event fails the test.
        assertEquals(List.of("onPause", "onPause", "onDestroy", "onStart", "onResume"), eventNames());
    }

    @Test
    public void aLoginElsewhereEndsTheSessionAndDartHearsOnStop() throws Exception {
        call("init", null);
        String sid = (String) loginByCode(phone).get("sid");
        // Another device asks for a code and logs the same phone in with the returned request_id;
        // afterwards the old sid must check as invalid and the last event must be onStop.
        String requestId = (String) ((Map<?, ?>) post("PHONE_SEND_CODE", "{\"phone\":\"+86" + phone + "\"}").get("data")).get("request_id");
        post("ACCOUNT_PHONE_LOGIN", "{\"phone\":\"+86" + phone + "\",\"code\":\"" + CODE + "\",\"request_id\":\"" + requestId + "\"}");
        assertEquals(Map.of("sid", sid, "valid", false), data("checkSession"));
        assertEquals("onStop", eventNames().get(eventNames().size() - 1));
    }

    /** Another device's request, straight to the server. */
    private static Map<?, ?> post(String key, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StandInServer.BASE_URL + ServiceInfoHandler.path(key)).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new com.google.gson.Gson().fromJson(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8), Map.class);
    }

    @Test
    public void qqAnswersWithoutAQqSdk() {
        call("init", null);
        assertEquals(false, data("isQQAppInstalled"));
        // With no QQ app installed, QQ login is refused with -1.
        assertEquals(-1, call("loginWithQQ", null).get("dm_error"));
    }

    @Test
    public void deleteAccountLogsOffAndTheAccountIsGone() {
        call("init", null);
        loginByCode(phone);
        assertEquals(0, call("deleteAccount", null).get("dm_error"));
        assertEquals(false, data("isLoggedIn"));
        Map<String, Object> check = call("checkAccountInfoWithPhone", args("areaCode", "86", "phone", phone, "targetType", "register"));
        // After deletion, the register check for the phone reports targetSupport false.
        assertEquals(Map.of("targetSupport", false), check.get("data"));
    }

    @Test
    public void visitorLoginGivesAVisitorUser() {
        call("init", null);
        Map<?, ?> user = (Map<?, ?>) call("visitorLogin", args("type", 1)).get("data");
        assertEquals(1L, user.get("visitor"));
        assertEquals(true, data("isLoggedIn"));
    }

    @Test
    public void phoneBindAddsThePhoneToTheBindList() {
        call("init", null);
        // Visitor login with no arguments still logs in, and the new visitor has no phone bound.
        call("visitorLogin", null);
        assertEquals(false, data("isPhoneBind"));
        call("getPhoneBindCode", args("area_code", "86", "phone_num", phone));
        assertEquals(0, call("phoneBind", args("area_code", "86", "phone_num", phone, "code", CODE)).get("dm_error"));
        assertEquals(true, data("isPhoneBind"));
        assertEquals(Map.of("bind_phone", "+86" + phone), data("getBindPhone"));
    }

    @Test
    public void rebindNeedsTheOriginalPhoneCheckFirst() {
        call("init", null);
        loginByCode(phone);
        // Same tail with 137 instead of 139, so 13912345678 becomes 13712345678.
        String newPhone = "137" + phone.substring(3);
        call("getRebindCodeWithOriginalPhone", args("area_code", "86", "original_phone", phone));
        Map<?, ?> checked = (Map<?, ?>) call("rebindCheckWithOriginalPhone", args("area_code", "86", "original_phone", phone, "code", CODE)).get("data");
        // A seq_id other than the one returned by the original-phone check is refused with 1007;
        // the one it returned is accepted.
        assertEquals(1007, call("getRebindCodeWithNewPhone", args("area_code", "86", "new_phone", newPhone, "seq_id", "other")).get("dm_error"));
        assertEquals(0, call("getRebindCodeWithNewPhone", args("area_code", "86", "new_phone", newPhone, "force", 0, "seq_id", checked.get("seq_id"))).get("dm_error"));
        assertEquals(0, call("rebindCheckWithNewPhone", args("area_code", "86", "new_phone", newPhone, "code", CODE)).get("dm_error"));
        assertEquals(Map.of("bind_phone", "+86" + newPhone), data("getBindPhone"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void profileChangesReachTheServerAndTheModelSurvivesARestart() {
        call("init", null);
        loginByCode(phone);
        call("updateUserProfile", args("profile", Map.of("nick", "kit")));
        call("updatePartialUserProfile", args("profile", Map.of("location", "Hangzhou")));
        // The full update and then the partial update leave both fields in the fetched profile.
        assertEquals(Map.of("nick", "kit", "location", "Hangzhou"), ((Map<?, ?>) data("fetchUserModel")).get("profile"));
        Map<String, Object> user = new HashMap<>((Map<String, Object>) data("getUserModel"));
        user.put("profile", Map.of("nick", "kim"));
        // Saving the model with nick kim succeeds; the note is then added only through the cache
        // update, and a save with no arguments gives -1.
        assertEquals(0, call("saveUserModel", args("user", user)).get("dm_error"));
        user.put("note", "local only");
        assertEquals(0, call("updateUserModelCache", args("user", user)).get("dm_error"));
        assertEquals(-1, call("saveUserModel", null).get("dm_error"));

        restartSdk();
        call("init", null);
        assertEquals(true, data("isLoggedIn"));
        // After the restart the login and the cached note survive, and the fetch shows the nick
        // saved before the restart.
        assertEquals("local only", ((Map<?, ?>) data("getUserModel")).get("note"));
        assertEquals(Map.of("nick", "kim"), ((Map<?, ?>) data("fetchUserModel")).get("profile"));
    }

    @Test
    public void passwordIsSetAfterTheVerifyCodeAndThenLogsIn() {
        call("init", null);
        Object uid = loginByCode(phone).get("uid");
        setPassword("secret-1");
        call("logout", null);
        assertEquals(Map.of("targetSupport", true), call("checkAccountInfoWithPhone", args("areaCode", "86", "phone", phone, "targetType", "password")).get("data"));
        Map<?, ?> user = (Map<?, ?>) call("loginByPasswordWithPhone", args("areaCode", "86", "phone", phone, "password", "secret-1")).get("data");
        assertEquals(uid, user.get("uid"));
    }

    private void setPassword(String password) {
        // The code is requested and checked before the password is set, and both the check and the
        // set must return dm_error 0.
        call("getVerifyCodeWithPhone", args("areaCode", "86", "phone", phone));
        assertEquals(0, call("checkVerifyCodeWithPhone", args("areaCode", "86", "phone", phone, "code", CODE)).get("dm_error"));
        assertEquals(0, call("setPasswordWithPhone", args("areaCode", "86", "phone", phone, "password", password)).get("dm_error"));
    }

    private Object passwordLogin(String password, String code) {
        // Returns only the dm_error; code may be null when no code is to be sent.
        return call("loginByPasswordWithPhone", args("areaCode", "86", "phone", phone, "password", password, "code", code)).get("dm_error");
    }

    @Test
    public void afterRiskAnswer645TheLoginCarriesTheCode() {
        call("init", null);
        loginByCode(phone);
        setPassword("secret-1");
        call("logout", null);
        passwordLogin("wrong", null);
        passwordLogin("wrong", null);
        // Two wrong passwords, then the third is answered with 645; the correct password then
        // succeeds when sent with the code.
        assertEquals(645, passwordLogin("wrong", null));
        assertEquals(0, passwordLogin("secret-1", CODE));
    }
}
