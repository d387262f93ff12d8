/*
 * Walks the connection state machine through start, handshake, login, logout and stop, with a
 * listener recording what it hears. A login success reported after stop is expected to change
 * nothing and reach no listener. Separate tests check Backoff's delay growth, its ceiling and
 * reset, and throttled scheduling.
 */
package g.t.m.a.c.d.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.net.login.events.LoginResultEvent;
import app.timer.Backoff;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnStateManagerTest {
    @Test
    public void loggedInOnlyAfterLoginAndNothingAfterStop() {
        ConnStateManager states = new ConnStateManager();
        List<String> heard = new ArrayList<>();
        states.addListener(new ConnStateListener() {
            @Override
            public void onLoginSuccess(LoginResultEvent result) {
                heard.add("login");
            }

            @Override
            public void onLogoutSuccess() {
                heard.add("logout");
            }
        });
        states.starting();
        states.notifyConnectSuccess(null, new ArrayList<>());
        states.notifyHandshakeStart(1);
        // During the handshake the manager is still starting and is not logged in.
        assertTrue(states.isStarting());
        assertFalse(states.isLoginActive());
        states.notifyHandshakeSuccess(null);
        states.notifyLoginStart(1);
        assertTrue(states.isLoginPending());
        states.notifyLoginSuccess(null);
        assertTrue(states.isLoginActive());
        states.logout();
        assertFalse(states.isLoginActive());
        states.stopped();
        // This arrives after stopped(), so the state stays closed and the listener hears no second
        // login.
        states.notifyLoginSuccess(null);
        assertTrue(states.isClosed());
        assertFalse(states.isLoginActive());
        assertEquals(List.of("login", "logout"), heard);
    }

    @Test
    public void backoffGrowsByHalfUpToItsCeilingAndResets() {
        // Start 400 ms, factor 1.5, ceiling 2000 ms: 400, 600, 900, 1350, then 1350 × 1.5 = 2025
        // is capped to 2000 and stays there.
        Backoff backoff = new Backoff(400, 1.5f, 2000);
        List<Integer> delays = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            delays.add(backoff.delay());
            backoff.increase();
        }
        assertEquals(List.of(400, 600, 900, 1350, 2000, 2000), delays);
        backoff.reset();
        assertEquals(400, backoff.delay());
    }

    @Test
    public void aRetryAskedForWhileTheTaskRunsStillRuns() throws Exception {
        // As a handshake whose send fails at once: the run asks for its own retry before increase().
        Backoff backoff = new Backoff(400, 1.5f, 2000);
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        CountDownLatch runs = new CountDownLatch(2);
        Runnable[] task = new Runnable[1];
        task[0] = () -> {
            runs.countDown();
            // A count of 1 means this is the first run, which asks for its own retry while still
            // running; the latch reaching zero within 3 s shows the retry ran.
            if (runs.getCount() == 1) {
                backoff.runThrottled(executor, task[0]);
            }
        };
        backoff.runThrottled(executor, task[0]);
        assertTrue(runs.await(3, TimeUnit.SECONDS));
        executor.shutdownNow();
    }
}
