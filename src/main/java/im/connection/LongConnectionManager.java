/*
 * A process-wide singleton that relays pushed messages from LuBanComm to registered
 * ImLongConnectionListener instances. startListening registers one inner observer and
 * stopListening removes it, and the connected flag makes repeated calls no-ops. Each incoming
 * payload is split into its "ms" entries, and every entry's "tp" and "bd" go to all listeners in
 * registration order.
 */
package im.connection;

import android.util.Log;

import com.wellara.luban.comm.api.LuBanComm;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;

import lib.net.conn.core.internal.base.msg.MsgObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LongConnectionManager {
    private MsgListener msgListener = new MsgListener();
    private boolean connected = false;
    private List<ImLongConnectionListener> listeners = new ArrayList();

    public static LongConnectionManager getInstance() {
        return InstanceHolder.get();
    }

    private static class InstanceHolder {
        static final LongConnectionManager instance = new LongConnectionManager();

        public static LongConnectionManager get() {
            return instance;
        }
    }

    private class MsgListener implements MsgObserver {
        @Override
        public void onMessage(JSONObject data) {
            if (data != null) {
                IKLog.i("NWIMSDK", "ImLongConnectManager 收到的下行, " + "数据：" + data.toString());
                JSONArray msFirsts = data.optJSONArray("ms");

                // Payloads without an "ms" array are logged above and otherwise ignored.
                if (msFirsts == null) {
                    return;
                }

                for (int i = 0; i < msFirsts.length(); i++) {
                    // first level
                    JSONObject msSecond = msFirsts.optJSONObject(i);

                    if (msSecond != null) {
                        // optString returns an empty string for a missing key, so entries without
                        // tp are still forwarded with an empty type; bd is null when it is absent
                        // or not an object.
                        String tp = msSecond.optString("tp");
                        JSONObject bd = msSecond.optJSONObject("bd");

                        if (tp != null)
                        notifyListeners(tp, bd);
                    }
                }
            } else {
                IKLog.i("NWIMSDK", "ImLongConnectManager 收到的下行, 数据为空");
            }
        }
    }

    private LongConnectionManager() {

    }

    /**
     * connected only tracks whether the observer is registered with LuBanComm, not the state of
     * the network connection.
     */
    public void startListening() {
        if (!connected) {
            LuBanComm.getInstance().addMsgListener(msgListener);
            connected = true;
        }
    }

    public void stopListening() {
        if (connected) {
            LuBanComm.getInstance().removeMsgListener(msgListener);
            connected = false;
        }
    }

    public void addListener(ImLongConnectionListener imLongConnectionListener) {
        if (!listeners.contains(imLongConnectionListener)) {
            listeners.add(imLongConnectionListener);
        }
    }

    public void removeListener(ImLongConnectionListener imLongConnectionListener) {
        // Removing a listener that was never added has no effect.
        listeners.remove(imLongConnectionListener);
    }

    private void notifyListeners(String tp, JSONObject bd) {
        Log.d("ImLongConnection", "IM 收到的下行消息： tp：" + tp + "    bd: " + ((bd != null)?bd.toString():"null") + "   时间：" + System.currentTimeMillis());
        for (ImLongConnectionListener imLongConnectionListener : listeners) {
            imLongConnectionListener.onNewMsg(tp, bd);
        }
    }
}
