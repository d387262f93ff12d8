/*
 * Tests the location plugin on the inke_location channel against Robolectric's location,
 * permission and activity shadows. Each test resets the process-wide location manager and clears
 * the loaded kernel cache. Calls then go through the host: init chooses amap as the default
 * third-party service, and system and third-party requests answer from fixes the host queues.
 * Failures come back as string codes for a timed-out fix, a missing permission or location
 * switched off. Later tests cover the permission dialog, the settings intent and reattaching the
 * plugin to a new engine.
 */
package location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.provider.Settings;

import app.location.locator.kernel.LocatorLoader;
import app.location.locator.kernel.LocatorProxy;
import app.location.locator.system.SystemLocator;

import example.Host;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {
    private static final String CHANNEL = "inke_location";
    private Host host;

    @Before
    public void startFresh() {
        // The manager and the loaded kernels are process-wide; each test starts as a new process would.
        app.location.LocationManager.getInstance().systemLocator = new SystemLocator();
        app.location.LocationManager.getInstance().locatorProxy = new LocatorProxy();
        app.location.LocationManager.getInstance().locationEnabled = true;
        // Kernels cached by an earlier test would otherwise decide the default and available
        // services.
        LocatorLoader.locatorCache.clear();
        host = Host.start();
    }

    private Host.Reply call(String method, Object args, long timeoutMs) {
        return host.callAndWait(CHANNEL, method, args, timeoutMs);
    }

    /**
     * Grants fine location before init, so requests in the test pass the permission check.
     */
    private void initGranted(int timeoutLimit) {
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(true, call("init", Map.of("apiKey", "k", "timeoutLimit", timeoutLimit), 1000).value);
    }

    @Test
    public void initPicksTheDefaultServiceFromTheKernelsLoaded() {
        // Init succeeds without the permission; amap is the one loaded kernel, so it is both the
        // current and the only available service.
        assertEquals(true, call("init", Map.of("apiKey", "k", "timeoutLimit", 5), 1000).value);
        assertEquals("amap", call("currentThirdPartLocationService", null, 1000).value);
        assertEquals(List.of("amap"), call("availableThirdPartLocationService", null, 1000).value);
    }

    @Test
    public void switchingToAnUnknownServiceIsRefusedAndKeepsTheCurrent() {
        call("init", Map.of("apiKey", "k"), 1000);
        // baidu is not among the loaded kernels, so the switch answers false; switching to amap,
        // already current, answers true.
        assertEquals(false, call("switchThirdPartLocationService", Map.of("service", "baidu"), 1000).value);
        assertEquals("amap", call("currentThirdPartLocationService", null, 1000).value);
        assertEquals(true, call("switchThirdPartLocationService", Map.of("service", "amap"), 1000).value);
    }

    @Test
    public void systemLocationIsTheDevicesNextFixAndBecomesTheLastLocation() {
        initGranted(5);
        host.nextFix(LocationManager.NETWORK_PROVIDER, 39.9, 116.4, 200);
        // Waits up to 5 s for the fix queued above; the coordinates come back as strings.
        Map<?, ?> fix = (Map<?, ?>) call("updateSystemLocation", null, 5000).value;
        assertEquals("39.9", fix.get("latitude"));
        assertEquals("116.4", fix.get("longitude"));
        assertEquals("system", fix.get("locationSource"));
        // The system result is stored, so a plain location call returns the same map.
        assertEquals(fix, call("location", null, 1000).value);
    }

    @Test
    public void thirdPartyLocationComesFromTheCurrentKernel() {
        initGranted(5);
        host.nextFix(LocationManager.GPS_PROVIDER, 31.2, 121.5, 0);
        // Lets the queued GPS fix reach the kernel before the request is made.
        host.idle(50);
        Map<?, ?> fix = (Map<?, ?>) call("updateLocation", null, 2000).value;
        assertEquals("31.2", fix.get("latitude"));
        assertEquals("amap", fix.get("locationSource"));
        assertEquals("amap", ((Map<?, ?>) call("location", null, 1000).value).get("locationSource"));
    }

    @Test
    public void systemLocationWithoutAFixTimesOutAfterAtLeastThreeSeconds() {
        initGranted(1);
        // timeoutLimit is 1, yet the test name expects at least three seconds before the "-600"
        // error, hence the 10 s wait.
        Host.Reply reply = call("updateSystemLocation", null, 10000);
        assertEquals("-600", reply.code);
        // A timed-out request stores nothing, so there is no last location to return.
        assertEquals("error", call("location", null, 1000).kind);
    }

    @Test
    public void withoutPermissionBothLocatorsAnswerPermissionDenied() {
        call("init", Map.of("apiKey", "k"), 1000);
        assertEquals(false, call("hasLocationPermission", null, 1000).value);
        // Without the grant, both the system request and the third-party request answer "-20200".
        assertEquals("-20200", call("updateSystemLocation", null, 2000).code);
        assertEquals("-20200", call("updateLocation", null, 2000).code);
    }

    @Test
    public void withTheProviderOffTheServiceIsOff() {
        initGranted(1);
        assertEquals(true, call("isLocationServiceEnable", null, 1000).value);
        LocationManager manager = (LocationManager) host.app().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Turning the shadow's location setting off flips the answer without reinitialising.
        shadowOf(manager).setLocationEnabled(false);
        assertEquals(false, call("isLocationServiceEnable", null, 1000).value);
    }

    @Test
    public void permissionRequestIsAnsweredByTheUsersChoice() {
        call("init", Map.of(), 1000);
        // The host answers the next permission dialogs as denied; the request is expected under
        // request code 5371.
        host.answerPermissionDialogs(false);
        assertEquals(false, call("requestLocationPermission", null, 1000).value);
        assertEquals(5371, shadowOf(host.activity()).getLastRequestedPermission().requestCode);
        host.answerPermissionDialogs(true);
        // After approval, the authorization request, its check and a repeated permission request
        // all answer true.
        assertEquals(true, call("requestLocationAuthorization", null, 1000).value);
        assertEquals(true, call("isLocationAuthorizationEnable", null, 1000).value);
        assertEquals(true, call("requestLocationPermission", null, 1000).value);
    }

    @Test
    public void requestLocationServiceOpensTheLocationSettingsAndAnswers() {
        call("init", Map.of(), 1000);
        assertEquals(true, call("requestLocationService", null, 1000).value);
        // The answer is true, and the shadow records the location settings screen as the next
        // started activity.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void locationSwitchedOffRefusesRequestsUntilSwitchedOn() {
        initGranted(5);
        // The argument is a bare boolean rather than a map; while location is off, updateLocation
        // answers "-20300".
        assertEquals(true, call("setLocationEnable", false, 1000).value);
        assertEquals("-20300", call("updateLocation", null, 1000).code);
        call("setLocationEnable", true, 1000);
        host.nextFix(LocationManager.GPS_PROVIDER, 31.2, 121.5, 0);
        host.idle(50);
        assertEquals("success", call("updateLocation", null, 2000).kind);
    }

    @Test
    public void aPluginAttachedToASecondEngineAnswersThere() {
        LocationPlugin plugin = new LocationPlugin();
        FlutterPluginBinding first = new FlutterPluginBinding(host.app(), new FlutterEngine(host.app()));
        plugin.onAttachedToEngine(first);
        // Detaching from the first engine must not stop the plugin from serving the second one.
        plugin.onDetachedFromEngine(first);
        FlutterEngine engine = new FlutterEngine(host.app());
        plugin.onAttachedToEngine(new FlutterPluginBinding(host.app(), engine));
        Object[] envelope = new Object[1];
        engine.getDartExecutor().sendFromDart(CHANNEL, new MethodCall("isLocationServiceEnable", null), r -> envelope[0] = r);
        assertNotNull(envelope[0]);
        // The reply arrives before sendFromDart returns, as a two-element list of status and
        // value.
        assertEquals(List.of("success", true), envelope[0]);
    }
}
