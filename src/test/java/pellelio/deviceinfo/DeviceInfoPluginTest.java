/*
 * Checks the device-info plugin's SIM, memory and storage answers against the Robolectric
 * services' values. It also checks that the forbird channel sets and clears the window's secure
 * flag, which blocks screen capture.
 */
package pellelio.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import example.Host;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPluginTest {
    private static final String CHANNEL = "pellelio/device_info";

    @Test
    public void readsMemoryStorageAndSimFromTheAndroidServices() {
        Host host = Host.start();
        assertEquals(true, host.callAndWait(CHANNEL, "hasSIMCard", null, 1000).value);
        // 4L << 30 is 4,294,967,296 bytes (4 GiB) and 3L << 29 is 1,610,612,736 bytes (1.5 GiB).
        assertEquals(4L << 30, host.callAndWait(CHANNEL, "getMemTotal", null, 1000).value);
        assertEquals(3L << 29, host.callAndWait(CHANNEL, "getMemUnused", null, 1000).value);
        // Block counts times 4096-byte blocks: 64,000,000,000 bytes in total and 16,000,000,000
        // free.
        assertEquals(15_625_000L * 4096, host.callAndWait(CHANNEL, "getStorageTotal", null, 1000).value);
        assertEquals(3_906_250L * 4096, host.callAndWait(CHANNEL, "getStorageUnused", null, 1000).value);
        // Method names are matched by exact case, so hasSimCard is not implemented.
        assertEquals("notImplemented", host.callAndWait(CHANNEL, "hasSimCard", null, 1000).kind);
    }

    @Test
    public void absentOrUnknownSimCountsAsNoSim() {
        Host host = Host.start();
        TelephonyManager telephony = (TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(false, host.callAndWait(CHANNEL, "hasSIMCard", null, 1000).value);
        // A PIN-locked SIM still counts as present; an absent one reads as no SIM.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertEquals(true, host.callAndWait(CHANNEL, "hasSIMCard", null, 1000).value);
    }

    @Test
    public void forbirdForbidsAndAllowsScreenCapture() {
        Host host = Host.start();
        int secure = WindowManager.LayoutParams.FLAG_SECURE;
        assertEquals(true, host.callAndWait("pellelio/forbird", "forbid", Map.of("forbid", true), 1000).value);
        assertTrue((host.activity().getWindow().getAttributes().flags & secure) != 0);
        // Forbid false clears the same flag again.
        host.callAndWait("pellelio/forbird", "forbid", Map.of("forbid", false), 1000);
        assertEquals(0, host.activity().getWindow().getAttributes().flags & secure);
    }
}
