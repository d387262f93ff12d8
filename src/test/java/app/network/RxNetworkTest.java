/*
 * Tests RxNetwork request building, ResponseParser's handling of the response envelope, and upload
 * progress against the local server's /echo endpoint, which answers with the method, query and
 * body it received. The request classes carry @Request with a backupUrl on the local server. await
 * subscribes to an Observable and idles the Host until it completes, turning any error into a test
 * failure. The parser test calls parse directly, with no Host and no network.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.download.listener.DownloadListener;
import app.download.response.DownloadResponse;
import app.network.callback.DataCallback;
import app.network.request.FileParams;
import app.network.response.ResponseParser;
import app.network.rx.RxNetwork;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.nvwahttp.base.request.Request;
import com.quavatro.ingkee.atom.AtomManager;
import com.wellara.core.network.model.BaseRequest;

import example.Host;

import http.response.RawResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RxNetworkTest {
    /**
     * Its public fields become the request's own parameters: the query of a GET sent by request,
     * or the JSON body of a POST sent by requestSimple.
     */
    @Request(urlKey = "TEST_ECHO", backupUrl = StandInServer.BASE_URL + "/echo")
    public static class EchoParams {
        public String name = "kit";
        public long count = 7;
    }

    @Request(urlKey = "TEST_UPLOAD", backupUrl = StandInServer.BASE_URL + "/echo")
    public static class Upload extends FileParams {
        public Upload(File file) {
            super(file);
        }
    }

    /**
     * Its backupUrl is a path the local server does not serve, which gives the 404 checked in the
     * upload test.
     */
    @Request(urlKey = "TEST_MISSING", backupUrl = StandInServer.BASE_URL + "/missing")
    public static class MissingUpload extends FileParams {
        public MissingUpload(File file) {
            super(file);
        }
    }

    /**
     * completed is a one-element array because the lambda cannot assign a local variable. The loop
     * idles in 10 ms steps for at most 5 s, and the emitted items are returned in order.
     */
    private static <T> List<DownloadResponse<T>> await(Host host, Observable<DownloadResponse<T>> observable) {
        List<DownloadResponse<T>> items = new ArrayList<>();
        boolean[] completed = new boolean[1];
        observable.subscribe(items::add, e -> { throw new AssertionError(e); }, () -> completed[0] = true);
        long deadline = System.currentTimeMillis() + 5000;
        while (!completed[0] && System.currentTimeMillis() < deadline) {
            host.idle(10);
        }
        assertTrue("completed", completed[0]);
        return items;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestsCarryTheAtomParamsOnTheUrlAndTheirOwnAsQueryOrBody() {
        Host host = Host.start();
        // The uid and sid set here are expected on the URL query of every request below.
        AtomManager.getInstance().edit().setUidAndSid("42", "s-1").apply();

        Map<String, Object> get = await(host, RxNetwork.request(new EchoParams(), Map.class)).get(0).getData();
        assertEquals("GET", get.get("method"));
        Map<String, String> query = (Map<String, String>) get.get("query");
        assertEquals("42", query.get("uid"));
        assertEquals("s-1", query.get("sid"));
        assertEquals("kit", query.get("name"));
        // The long count 7 arrives as the query string "7".
        assertEquals("7", query.get("count"));

        // requestSimple sends a POST: the atom params stay on the URL while the object's own
        // fields go in the JSON body.
        Map<String, Object> post = await(host, RxNetwork.requestSimple(new EchoParams(), Map.class)).get(0).getData();
        assertEquals("POST", post.get("method"));
        assertEquals("42", ((Map<String, String>) post.get("query")).get("uid"));
        // NwGson reads whole JSON numbers as Long here, hence 7L in the expected map.
        assertEquals(Map.of("name", "kit", "count", 7L), NwGson.get().fromJson((String) post.get("body"), Map.class));
    }

    @Test
    public void envelopeErrorCodeFailsAndMissingDataParsesTheWholeBody() {
        List<Object> seen = new ArrayList<>();
        DataCallback<Map> callback = new DataCallback<Map>() {
            @Override
            public void onSuccess(Map data, RawResponse rawResponse) {
                seen.add(data);
            }

            @Override
            public void onFailed(int code, String message, RawResponse rawResponse) {
                seen.add(code + " " + message);
            }
        };
        // seen is checked right after the three parse calls with no idling, so each callback is
        // delivered within parse.
        ResponseParser parser = new ResponseParser(NwGson.get());
        BaseRequest request = new BaseRequest();
        // A nonzero dm_error goes to onFailed with that code and error_msg.
        parser.parse(new RawResponse("{\"dm_error\":604,\"error_msg\":\"expired\"}", "", Headers.of()), Map.class, request, callback);
        // With dm_error 0 and no data field, the whole body is parsed as the target Map.
        parser.parse(new RawResponse("{\"dm_error\":0,\"uid\":5}", "", Headers.of()), Map.class, request, callback);
        // A body that is not JSON fails with code -510 and the parser's fixed message.
        parser.parse(new RawResponse("<html>", "", Headers.of()), Map.class, request, callback);
        assertEquals(Arrays.asList("604 expired", Map.of("dm_error", 0L, "uid", 5L), "-510 服务返回非json数据，解析失败"), seen);
    }

    @Test
    public void uploadReportsProgressAsCurrentOfTotalAndANon2xxCompletesWithItsCode() throws Exception {
        Host host = Host.start();
        File file = File.createTempFile("upload", ".bin");
        // 5000 zero bytes give three progress steps at the writer's 2048-byte chunks.
        Files.write(file.toPath(), new byte[5000]);
        List<String> events = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes, boolean done, int progress) {
                events.add(currentBytes + "/" + totalBytes + " " + done + " " + progress);
            }
        };
        DownloadResponse<Map> ok = await(host, RxNetwork.requestWithProgress(new Upload(file), Map.class, listener)).get(0);
        // Progress is truncated, not rounded: 2048/5000 is 40.96, giving 40; 4096/5000 is 81.92,
        // giving 81; only the final step has done true and reaches 100.
        assertEquals(Arrays.asList("start", "2048/5000 false 40", "4096/5000 false 81", "5000/5000 true 100"), events);
        // A FileParams upload is sent as PUT, and the echo shows all 5000 bytes in the body.
        assertEquals("PUT", ok.getData().get("method"));
        assertEquals(5000, ((String) ok.getData().get("body")).length());

        Files.write(file.toPath(), new byte[10]);
        // A null listener is accepted. A non-2xx response completes normally with one item
        // carrying the status code and no data, instead of calling onError.
        List<DownloadResponse<Map>> failed = await(host, RxNetwork.requestWithProgress(new MissingUpload(file), Map.class, null));
        assertEquals(1, failed.size());
        assertEquals(404, failed.get(0).getCode());
        assertNull(failed.get(0).getData());
    }
}
