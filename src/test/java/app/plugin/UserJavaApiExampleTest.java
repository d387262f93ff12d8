/*
 * Drives the user SDK's Java example API inside a Robolectric host and checks two things: the
 * login callbacks and the user-status lifecycle events. Each test builds a fresh host through
 * startUserSdk, which calls the environment, service-info and user plugins in that order. It then
 * registers status listeners and runs logins through run. run hands a Recorder to one login call,
 * pumps the host until the first callback lands, and returns that first record as a string. Status
 * listeners append to a shared list, so the tests can assert the exact order of events.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;

import app.sdk.core.user.listener.LifecycleListener;
import app.user.flutter.FlutterUserSDK;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.login.EmailLoginListener;
import com.obronix.common.user.api.login.ThirdpartyLoginListener;
import com.obronix.common.user.flutter.NwFlutterUserModel;

import example.Host;
import example.UserJavaApiExample;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserJavaApiExampleTest {

    /** Both listener kinds, recording "uid <n>" or "error <code>". */
    private static final class Recorder implements EmailLoginListener<NwFlutterUserModel>, ThirdpartyLoginListener<NwFlutterUserModel> {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onNewData(NwFlutterUserModel data) {
            // String concatenation means a null uid would be recorded as "uid null" rather than
            // throwing here.
            seen.add("uid " + data.uid);
        }

        @Override
        public void onError(NvwaError error) {
            seen.add("error " + error.errorCode);
        }
    }

    /** Records each user-status event as "<name> <event>". */
    private static class Told implements LifecycleListener {
        final List<String> status;
        final String name;

        Told(List<String> status, String name) {
            this.status = status;
            this.name = name;
        }

        public void onStart() { status.add(name + " start"); }
        public void onStop() { status.add(name + " stop"); }
        public void onPause() { status.add(name + " pause"); }
        public void onResume() { status.add(name + " resume"); }
        public void onDestroy() { status.add(name + " destroy"); }
    }

    /**
     * Polls in 10 ms idle steps for at most 300 rounds, about 3 s of host time, until the first
     * callback. It then idles a further 600 ms so status events caused by the login land before
     * the caller checks them. If nothing was recorded, get(0) throws IndexOutOfBoundsException and
     * the test fails.
     */
    private static String run(Host host, Consumer<Recorder> call) {
        Recorder recorder = new Recorder();
        call.accept(recorder);
        for (int i = 0; i < 300 && recorder.seen.isEmpty(); i++) {
            host.idle(10);
        }
        host.idle(600);
        return recorder.seen.get(0);
    }

    /** A new host with the user SDK initialised against the stand-in backend. */
    private static Host startUserSdk() {
        Host host = Host.start();
        NvwaUserPluginTest.restartSdk();
        host.callAndWait("inke_env", "getCurrentEnv", null, 1000);
        // Service info receives the backend base URL before the user plugin's init call; each step
        // waits up to 1 s.
        host.callAndWait("nvwa_serviceinfo", "init", Map.of("baseUrl", StandInServer.BASE_URL), 1000);
        host.callAndWait("com.wellara.nvwa/nvwa_user", "init", null, 1000);
        return host;
    }

    @Test
    public void emailThirdPartyJiguangAndShanyanLogInAndTheStatusListenerHearsIt() {
        Host host = startUserSdk();
        List<String> status = new ArrayList<>();
        UserJavaApiExample.listenToUserStatus(new LifecycleListener() {
            public void onStart() { status.add("start"); }
            public void onStop() { status.add("stop"); }
            public void onPause() { status.add("pause"); }
            public void onResume() { status.add("resume"); }
            public void onDestroy() { status.add("destroy"); }
        });
        // The nanosecond stamp makes the email, open id and phone number unique per run. For the
        // phone, the last 8 digits of the stamp follow "+86135": a stamp ending in 12345678 gives
        // +8613512345678.
        String stamp = String.valueOf(System.nanoTime());

        // A login with an empty password is expected to be answered with error -10041, recorded
        // through onError.
        assertEquals("error -10041", run(host, r -> UserJavaApiExample.emailLogin("Kit" + stamp + "@Example.com", "", r)));
        String email = run(host, r -> UserJavaApiExample.emailLogin("Kit" + stamp + "@Example.com", "1234", r));
        String third = run(host, r -> UserJavaApiExample.thirdPartyLogin("apple", "open-" + stamp, r));
        // Both phone logins use the same number, so they must yield the same uid. The email,
        // third-party and phone logins must yield three distinct uids, which the HashSet size
        // check confirms.
        String jiguang = run(host, r -> UserJavaApiExample.jiguangLogin("+86135" + stamp.substring(stamp.length() - 8), r));
        String shanyan = run(host, r -> UserJavaApiExample.shanyanLogin("example-app", "+86135" + stamp.substring(stamp.length() - 8), r));

        assertEquals("uid " + FlutterUserSDK.getInstance().getUid(), shanyan);
        assertEquals(jiguang, shanyan);
        assertEquals(3, new java.util.HashSet<>(List.of(email, third, jiguang)).size());
        // The whole list is compared, so any extra, missing or reordered status callback across
        // the five login calls fails the test.
        assertEquals(List.of("pause", "destroy", "start", "resume", "pause", "destroy", "start", "resume", "pause", "destroy",
                "start", "resume", "pause", "destroy"), status);
    }

    @Test
    public void aStatusListenerMayUnregisterItselfWhileItIsTold() {
        Host host = startUserSdk();
        List<String> status = new ArrayList<>();
        // The "once" listener removes itself inside its own onDestroy and is registered before
        // "all". The test checks that unregistering during dispatch still lets the next listener
        // be told.
        UserJavaApiExample.listenToUserStatus(new Told(status, "once") {
            public void onDestroy() {
                FlutterUserSDK.getInstance().unRegisterUserStatusListener(this);
                super.onDestroy();
            }
        });
        UserJavaApiExample.listenToUserStatus(new Told(status, "all"));
        String stamp = String.valueOf(System.nanoTime());
        String email = run(host, r -> UserJavaApiExample.emailLogin("Ann" + stamp + "@Example.com", "1234", r));

        assertEquals("uid " + FlutterUserSDK.getInstance().getUid(), email);
        // The last two entries must be once destroy then all destroy, showing that dispatch
        // follows registration order and continues after the removal.
        assertEquals(List.of("once destroy", "all destroy"), status.subList(status.size() - 2, status.size()));
    }
}
