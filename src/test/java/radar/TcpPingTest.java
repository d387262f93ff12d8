/*
 * Runs TcpPingConnection under Robolectric against local servers and checks both how a ping
 * succeeds and how its handshake fails. The ping helper chains sendPacket's connect result into
 * ping and gathers either outcome in one future. On success the result is the ping's
 * TcpPingReport. When connecting fails, it is a {code, throwable} array. The first test checks the
 * RTT statistics of a 32-byte ping. The second checks a session the server refuses (403,
 * HandshakeFailedException) and a socket that never answers (2003, HandshakeTimeoutException).
 */
package radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.net.probe.tcpping.TcpPingConnection;
import app.net.probe.tcpping.calc.RttCalculator;
import app.tcpping.callback.TcpPingCallback;

import com.wellara.luban.tcpping.callback.TcpPingReport;
import com.wellara.luban.tcpping.conn.phase.handshake.exp.HandshakeFailedException;
import com.wellara.luban.tcpping.conn.phase.handshake.exp.HandshakeTimeoutException;

import example.Host;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TcpPingStandIn;
import tcpping.conn.ConnectResultCallback;

@RunWith(RobolectricTestRunner.class)
public class TcpPingTest {

    /** Connect, handshake and login, then one ping; the report as the ping ends, or the failure as the connect ends. */
    private static Object ping(Host host, int port, long session, long timeoutSec) throws Exception {
        // The first callback to complete the future wins, and callers tell the outcome apart by
        // the cast they make.
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        TcpPingConnection connection = new TcpPingConnection(host.app(), "127.0.0.1", port, session, timeoutSec);
        connection.sendPacket(42, new ConnectResultCallback() {
            @Override
            public void onSuccess(long cost) {
                // The ping is only sent once sendPacket reports success, with the same timeout.
                // Both ping callbacks complete with the report, whose success flag tells them
                // apart.
                connection.ping(32, timeoutSec, new TcpPingCallback() {
                    @Override
                    public void onSuccess(TcpPingReport report) {
                        outcome.complete(report);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg, Throwable cause, TcpPingReport report) {
                        outcome.complete(report);
                    }
                });
            }

            @Override
            public void onFailure(int code, Throwable throwable, long cost) {
                // Failures while connecting arrive here, handshake failures included as the second
                // test shows, and never as a report.
                outcome.complete(new Object[]{code, throwable});
            }
        });
        try {
            // The wait runs five seconds past the connection's own timeout, so a stalled handshake
            // comes back as the connection's failure code rather than as a TimeoutException from
            // get.
            return outcome.get(timeoutSec + 5, TimeUnit.SECONDS);
        } finally {
            // The connection is closed whether the wait returns or throws.
            connection.close();
        }
    }

    @Test
    public void pingGoesThroughHandshakeAndLoginAndReportsRttStatistics() throws Exception {
        TcpPingReport report = (TcpPingReport) ping(Host.start(), TcpPingStandIn.PORT, TcpPingStandIn.SESSION, 10);
        assertTrue(report.errorMsg, report.success);
        // On success the report's data holds the RttStats.
        RttCalculator.RttStats stats = (RttCalculator.RttStats) report.data;
        assertEquals(32, stats.packet_size);
        assertTrue(stats.connect_cost >= 0 && stats.handshake_cost >= 0 && stats.login_cost >= 0 && stats.rtt >= 0);
        // The total is the exact sum of the four phases, e.g. connect 3 + handshake 5 + login 2 +
        // rtt 1 gives total_cost 11.
        assertEquals(stats.connect_cost + stats.handshake_cost + stats.login_cost + stats.rtt, stats.total_cost);
    }

    @Test
    public void handshakeFailsWithTheServersCodeOrTimesOutWith2003() throws Exception {
        Host host = Host.start();
        // Session 1234 differs from TcpPingStandIn.SESSION. The handshake fails with the server's
        // own code, 403, reported through the connect callback.
        Object[] refused = (Object[]) ping(host, TcpPingStandIn.PORT, 1234, 10);
        assertEquals(403, refused[0]);
        assertTrue(refused[1] instanceof HandshakeFailedException);

        // Port 0 takes any free port. The backlog of 1 lets the TCP connect complete, but nothing
        // ever accepts or writes, so the handshake never gets an answer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // With a 1-second timeout the handshake gives up and reports code 2003.
            Object[] timedOut = (Object[]) ping(host, silent.getLocalPort(), TcpPingStandIn.SESSION, 1);
            assertEquals(2003, timedOut[0]);
            assertTrue(timedOut[1] instanceof HandshakeTimeoutException);
        }
    }
}
