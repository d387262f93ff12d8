/*
 * Delivers async HTTP responses to callers in the order their requests were sent, or, in
 * latest-only mode, delivers only the newest request's response. Each request gets a nanoTime id,
 * which is stored as a null placeholder in pendingCallbacks. When the response arrives, runInOrder
 * runs the callback, parks it in the map until older requests finish, or drops it. Both methods
 * lock the instance, so callbacks also run under that lock.
 */
package radar.config.check;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.api.NetworkCallbackV3;
import com.wellara.core.network.model.BaseRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Headers;

/**
 * 回调按照请求顺序执行
 * latestOnly 为 true 时只执行最后一个请求的回调
 */
public class OrderedCallbacks {
    /**
     * Maps request id to its parked callback; a null value means the response has not arrived yet.
     */
    public final HashMap<Long, Runnable> pendingCallbacks = new HashMap<>();
    public final boolean latestOnly;

    public OrderedCallbacks(boolean latestOnly) {
        this.latestOnly = latestOnly;
    }

    public synchronized void sendRequest(BaseRequest request, NetworkCallbackV3<String> callback) {
        // The placeholder goes in before the request starts, so the response always finds its own
        // id in the map.
        final long requestId = System.nanoTime();
        pendingCallbacks.put(requestId, null);
        IKNetworkManager.getInstance().getAsyncHttp(request, new NetworkCallbackV3<String>() {
            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                runInOrder(requestId, () -> callback.onFailure(code, message, throwable));
            }

            @Override
            public void onSuccess(String data, int code, Headers response, String message) {
                runInOrder(requestId, () -> callback.onSuccess(data, code, response, message));
            }
        });
    }

    public final synchronized void runInOrder(long requestId, Runnable runnable) {
        // Ids already removed by a clear or a drop are ignored, so late responses of superseded
        // requests are discarded.
        if (!pendingCallbacks.containsKey(requestId)) {
            return;
        }

        Set<Long> timestamps = pendingCallbacks.keySet();
        ArrayList<Long> timestampList = new ArrayList<>();
        for (Long timestamp : timestamps) {
            if (timestamp != null) {
                timestampList.add(timestamp);
            }
        }
        Collections.sort(timestampList, Long::compareTo);

        if (latestOnly) {
            Long lastTimestamp = timestampList.isEmpty() ? null : timestampList.get(timestampList.size() - 1);
            // Only the newest pending id runs. Clearing the map makes every older response that
            // arrives later stop at the check above.
            if (lastTimestamp == null || lastTimestamp == requestId) {
                pendingCallbacks.clear();
                runnable.run();
            } else {
                pendingCallbacks.remove(requestId);
            }
            return;
        }

        ArrayList<Runnable> cachedCallbackList = new ArrayList<>();
        // Example with pending ids 1, 2, 3. Response 3 is parked because 1 is older. Response 1
        // runs alone because 2 is still null. Response 2 then runs, followed by the parked 3.
        for (Long timestamp : timestampList) {
            if (requestId > timestamp) {
                pendingCallbacks.put(requestId, runnable);
                return;
            }

            Runnable cachedCallback = pendingCallbacks.get(timestamp);
            if (cachedCallback != null) {
                pendingCallbacks.remove(timestamp);
                cachedCallbackList.add(cachedCallback);
            } else if (timestamp != requestId) {
                break;
            }
        }

        // No older entry remains, so this callback runs first, then the parked callbacks of newer
        // requests in ascending id order, up to the first request still waiting for its response.
        pendingCallbacks.remove(requestId);
        runnable.run();
        for (Runnable cachedCallback : cachedCallbackList) {
            if (cachedCallback != null) {
                cachedCallback.run();
            }
        }
    }

}
