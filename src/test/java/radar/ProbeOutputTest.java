/*
 * Parses captured ping command output into a PingResult. Full statistics give response code 0 with
 * the counters filled, total loss gives 500 with a loss rate of 1, and empty input gives 500 with
 * no entity.
 */
package radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.radar.detect.result.PingResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeOutputTest {

    @Test
    public void pingOutputGivesTheStatisticsOrTheFailure() {
        PingResult ok = PingResult.parse("PING 127.0.0.1 (127.0.0.1) 56(84) bytes of data.\n"
                + "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.039 ms\n"
                + "64 bytes from 127.0.0.1: icmp_seq=2 ttl=64 time=2.954 ms\n\n"
                + "--- 127.0.0.1 ping statistics ---\n"
                + "2 packets transmitted, 2 received, 0% packet loss, time 1018ms\n"
                + "rtt min/avg/max/mdev = 0.039/1.496/2.954/1.457 ms\n");
        assertEquals(0, ok.getRespCode());
        assertEquals(2, ok.getEntity().getReceived());
        assertEquals(64, ok.getEntity().getTtl_current());
        // The 2.954 ms maximum is expected as 2, and 0% loss as a rate of 0.
        assertEquals(2, ok.getEntity().getRttmax());
        assertEquals(0f, ok.getEntity().getLossrate(), 0f);

        PingResult lost = PingResult.parse("PING 10.0.0.9 (10.0.0.9) 56(84) bytes of data.\n\n--- 10.0.0.9 ping statistics ---\n"
                + "3 packets transmitted, 0 received, 100% packet loss, time 2041ms\n");
        assertEquals(500, lost.getRespCode());
        // Loss is stored as a fraction, so 100% reads as 1.
        assertEquals(1f, lost.getEntity().getLossrate(), 0f);
        assertEquals(500, PingResult.parse("").getRespCode());
        assertNull(PingResult.parse("").getEntity());
    }
}
