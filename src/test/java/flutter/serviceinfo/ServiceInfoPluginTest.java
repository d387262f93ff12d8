/*
 * Exercises the service-info plugin on the nvwa_serviceinfo channel. Init only sets the base URL,
 * while startRefresh fetches the document and stores it in shared preferences. getUrl answers from
 * the fetched copy, then the cached one, then the asset default. Tests reset the singleton manager
 * to act as a new process, and restartKeepingData acts as a restart that keeps stored data. The
 * scheduler tests drive the main looper by hand and count polls.
 */
package flutter.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.serviceinfo.ServiceInfoManager2;
import app.serviceinfo.scheduler.Fetcher;
import app.serviceinfo.scheduler.UpdateScheduler;

import example.Host;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceInfoPluginTest {
    private static final String CHANNEL = "nvwa_serviceinfo";
    private static final String SERVER = "http://127.0.0.1:18080";
    /** Same host as the stand-in (so the same cache and asset), but nothing listens there. */
    private static final String UNREACHABLE = "http://127.0.0.1:18081";
    /**
     * Used both as the preferences file name and as the key inside that file.
     */
    private static final String CACHE = "service_info_cache_127_0_0_1";

    private Host host;

    /** A fresh process: the manager is a process-wide singleton. */
    @Before
    public void restart() {
        ServiceInfoManager2 manager = ServiceInfoManager2.getInstance();
        if (manager.serviceConfig != null) {
            // Stops the running scheduler before dropping it, so its polls do not carry on into
            // the next test.
            manager.serviceConfig.stop();
        }
        manager.serviceConfig = null;
        manager.appContext = null;
        manager.configKey = null;
        host = Host.start();
    }

    private String stored() {
        return host.app().getSharedPreferences(CACHE, Context.MODE_PRIVATE).getString(CACHE, null);
    }

    private void awaitStored() {
        // Checks up to 100 times with 50 ms idles, about 5 s in all, and stops early once
        // something is stored.
        for (int i = 0; i < 100 && stored() == null; i++) {
            host.idle(50);
        }
    }

    private Object url(String key) {
        return host.callAndWait(CHANNEL, "getUrl", Map.of("key", key), 1000).value;
    }

    @Test
    public void initThenStartRefreshFetchesTheDocumentAndGetUrlAnswersIt() {
        host.callAndWait(CHANNEL, "init", Map.of("baseUrl", SERVER), 1000);
        host.idle(300);
        // Init alone must not fetch, even after 300 ms of idling.
        assertNull("no fetch before startRefresh", stored());
        host.callAndWait(CHANNEL, "startRefresh", null, 1000);
        awaitStored();
        assertTrue(stored().contains(SERVER + "/api/luban/radar/config/get"));
        assertEquals(SERVER + "/api/luban/radar/config/get", url("LUBAN_RADAR_CONFIG_GET"));
        assertEquals(SERVER, host.callAndWait(CHANNEL, "getBaseUrl", null, 1000).value);
    }

    @Test
    public void withoutTheServerAStartServesTheCacheElseTheAssetDefault() {
        host.callAndWait(CHANNEL, "init", Map.of("baseUrl", UNREACHABLE), 1000);
        host.callAndWait(CHANNEL, "startRefresh", null, 1000);
        host.idle(300);
        assertNull(stored());
        // With nothing fetched or cached, the key resolves to the asset default path joined to the
        // configured base URL.
        assertEquals(UNREACHABLE + "/api/account/phone/login", url("ACCOUNT_PHONE_LOGIN"));

        restartKeepingData();
        host.callAndWait(CHANNEL, "init", Map.of("baseUrl", SERVER), 1000);
        host.callAndWait(CHANNEL, "startRefresh", null, 1000);
        awaitStored();

        restartKeepingData();
        host.callAndWait(CHANNEL, "init", Map.of("baseUrl", UNREACHABLE), 1000);
        // No startRefresh here, so the answer comes from the document cached by the earlier
        // successful fetch, still on SERVER rather than on the unreachable base.
        assertEquals(SERVER + "/api/account/phone/login", url("ACCOUNT_PHONE_LOGIN"));
    }

    /**
     * Unlike restart, keeps configKey and the same host, so preferences written before are read
     * again on the next init.
     */
    private void restartKeepingData() {
        ServiceInfoManager2.getInstance().serviceConfig.stop();
        ServiceInfoManager2.getInstance().serviceConfig = null;
        ServiceInfoManager2.getInstance().appContext = null;
    }

    @Test
    public void switchableSchedulerPollsOnlyWhileEnabledAndRestartsWhenEnabledAgain() {
        int[] fetches = new int[1];
        UpdateScheduler.SwitchableScheduler scheduler = new UpdateScheduler.SwitchableScheduler();
        scheduler.start(callback -> fetches[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        // A scheduler that starts disabled polls nothing.
        assertEquals(0, fetches[0]);
        scheduler.setEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fetches[0]);
        scheduler.setEnabled(false);
        // Disabling and then enabling restarts polling at once, giving the second fetch; the
        // callback is never answered, so no other poll is queued.
        scheduler.setEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fetches[0]);
    }

    @Test
    public void aFetchThatAnswersAfterTheSchedulerStoppedQueuesNoMorePolls() {
        Fetcher.FetchCallback[] pending = new Fetcher.FetchCallback[1];
        UpdateScheduler.BaseScheduler scheduler = new UpdateScheduler.BaseScheduler();
        scheduler.start(callback -> pending[0] = callback);
        shadowOf(Looper.getMainLooper()).idle();
        scheduler.stop();
        // The late success arrives after stop and must not queue message 1 again.
        pending[0].onSuccess();
        assertFalse(scheduler.handler.hasMessages(1));
    }
}
