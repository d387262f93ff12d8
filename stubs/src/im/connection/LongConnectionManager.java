// TEMPORARY stand-in for im.connection.LongConnectionManager (src/main/java/im/connection, still excluded: the long
// connection's part 2, issue [F], brings it in with the IM downlink on LuBanComm). Same public members as the real
// one. Until then the IM stand-in server hands its pushes straight to it: while listening it takes the pushes meant
// for the logged-in IM user ({"ms":[{"tp","bd"}]}) and fans each entry out to the listeners, as the real one does
// with what LuBanComm receives. DELETE this file when [F] is merged (the duplicate class then stops the compile), and
// let [F]'s long-connection stand-in deliver standin.ImApiHandler's pushes on the user's link instead.
package im.connection;

import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;

import im.sdk.facade.IMManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LongConnectionManager {
    private static final LongConnectionManager INSTANCE = new LongConnectionManager();

    private final List<ImLongConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    private LongConnectionManager() {
        standin.ImApiHandler.pusher = (uid, payload) -> {
            if (connected && uid == IMManager.getInstance().getUserId()) {
                try {
                    onMessage(new JSONObject(payload));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static LongConnectionManager getInstance() {
        return INSTANCE;
    }

    public void startListening() {
        connected = true;
    }

    public void stopListening() {
        connected = false;
    }

    public void addListener(ImLongConnectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ImLongConnectionListener listener) {
        listeners.remove(listener);
    }

    private void onMessage(JSONObject data) {
        JSONArray entries = data.optJSONArray("ms");
        if (entries == null) {
            return;
        }
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null) {
                for (ImLongConnectionListener listener : listeners) {
                    listener.onNewMsg(entry.optString("tp"), entry.optJSONObject("bd"));
                }
            }
        }
    }
}
