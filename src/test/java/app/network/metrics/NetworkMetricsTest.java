/*
 * Checks that NetworkMetricsEventListener.FACTORY, installed on an OkHttp client, forwards call
 * events to the factories registered with it and records a sample when a call times out. The first
 * test registers a factory whose listener records four event names. It runs one POST against the
 * local /echo and unregisters the factory in finally, so the factory is not left registered. The
 * second test connects to a ServerSocket that the test never accepts or answers. Its 200 ms read
 * timeout therefore fires, and the evaluator's delay score is checked.
 */
package app.network.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;

import example.Host;

import g.y.c.k.a.listener.EventListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkMetricsTest {

    @Test
    public void callEventsReachTheRegisteredListenersInOrder() throws Exception {
        Host.start();
        List<String> events = new CopyOnWriteArrayList<>();
        // Only four callbacks are overridden, so the list shows the relative order of just these
        // events.
        EventListener.ListenerFactory factory = call -> new EventListener() {
            @Override
            public void onCallStart(Call call) {
                events.add("callStart");
            }

            @Override
            public void onRequestBodyStart(Call call) {
                events.add("requestBodyStart");
            }

            @Override
            public void onResponseBodyStart(Call call) {
                events.add("responseBodyStart");
            }

            @Override
            public void onCallEnd(Call call) {
                events.add("callEnd");
            }
        };
        NetworkMetricsEventListener.registerListenerFactory(factory);
        OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(NetworkMetricsEventListener.FACTORY).build();
        try (Response rsp = client.newCall(new Request.Builder().url("http://127.0.0.1:18080/echo")
                .post(okhttp3.RequestBody.create(null, "x")).build()).execute()) {
            // Reading the body to the end lets the call finish, so callEnd is recorded before the
            // response closes.
            rsp.body().string();
        } finally {
            // Unregistered even on failure, so this factory does not keep collecting events from
            // other calls.
            NetworkMetricsEventListener.unregisterListenerFactory(factory);
        }
        assertEquals("[callStart, requestBodyStart, responseBodyStart, callEnd]", events.toString());
    }

    @Test
    public void aTimedOutCallRecordsItsTimeoutSample() throws IOException {
        Host host = Host.start();
        // The evaluator is initialized with the app before the call, so the timeout sample has
        // somewhere to go.
        IkNetQualityEvaluator.getInstance().init(host.app());
        OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(NetworkMetricsEventListener.FACTORY)
                .readTimeout(200, TimeUnit.MILLISECONDS).build();
        // Backlog 1 on loopback: the connection is queued but never answered, so the read must
        // time out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            client.newCall(new Request.Builder().url("http://127.0.0.1:" + silent.getLocalPort() + "/").build()).execute();
            fail("the silent server answered");
        } catch (SocketTimeoutException expected) {
            // After the timed-out call, the evaluator's delay score is expected to be 0.
            assertEquals(0, IkNetQualityEvaluator.getInstance().getNetQuality().delayScore);
        }
    }
}
