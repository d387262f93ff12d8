/*
 * Sends outbound packets over one of a connection's active channels and stamps message packets
 * with a msg id from a MsgIdHelper. Each of the three send overloads picks a channel with
 * selectChannel, adds the id through putMaxId only when the action equals ActionType.MESSAGE, then
 * hands off to the channel's JSON-pair, bytes or array send method. When no channel is active, the
 * listener is told of the failure and null is returned. The channel is chosen by comparing
 * per-channel scores from ScoreStore with the current network-quality level.
 */
package conn.strategy;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;

import app.sdk.link.client.conn.core.constants.ActionType;
import app.sdk.link.client.conn.core.types.PacketMark;
import app.sdk.link.client.conn.core.util.Logger;
import netquality.model.NetQualityScore;
import app.conn.Connection;
import app.sdk.net.lib.conn.client.channel.ConnChannel;
import app.net.channel.core.callback.ErrorNotifier;
import app.net.channel.core.callback.FailureListener;
import app.timer.recorder.LongRecorder;
import msgid.MsgIdHelper;
import packet.InKeConnPacket;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender {
    private final MsgIdHelper msgIdStore;

    public MessageSender(LongRecorder recorder) {
        msgIdStore = new MsgIdHelper(recorder);
    }

    public InKeConnPacket send(final Connection connection, UInt16 action, final JSONObject params, final FailureListener listener) {
        ConnChannel channel = selectChannel(connection);
        if (channel != null) {
            // The id goes into a fresh object sent alongside params, so the caller's params are
            // not changed.
            JSONObject temp = new JSONObject();
            attachMsgId(action, temp);
            return channel.sendJsonPair(action, params, temp, listener);
        } else {
            ErrorNotifier.notifyFailed(listener, 2002, "send msg failed, no active channel");
            return null;
        }
    }

    public InKeConnPacket send(Connection connection, UInt16 action, byte[] body, JSONObject params, FailureListener listener) {
        ConnChannel channel = selectChannel(connection);
        if (channel != null) {
            // Here the id is written into the caller's params object itself.
            attachMsgId(action, params);
            return channel.sendBytes(action, body, params, listener);
        } else {
            ErrorNotifier.notifyFailed(listener, 2002, "send msg failed, no active channel");
            return null;
        }
    }

    public InKeConnPacket send(Connection connection, UInt16 action, PacketMark mark, JSONArray params, String data, FailureListener listener) {
        ConnChannel channel = selectChannel(connection);
        if (channel != null) {
            String temp = attachMsgIdToJson(action, data);
            return channel.sendArray(action, mark, params, temp, listener);
        } else {
            ErrorNotifier.notifyFailed(listener, 2002, "send msg failed, no active channel");
            return null;
        }
    }

    private void attachMsgId(UInt16 action, JSONObject params) {
        if (ActionType.MESSAGE.equals(action)) {
            msgIdStore.putMaxId(params);
        }
    }

    /**
     * If parsing or stamping throws JSONException, the string is sent as it was; empty input
     * becomes an object holding only what putMaxId adds.
     */
    private String attachMsgIdToJson(UInt16 action, String json) {
        if (ActionType.MESSAGE.equals(action)) {
            try {
                JSONObject object = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
                msgIdStore.putMaxId(object);
                json = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private ConnChannel selectChannel(Connection connection) {
        // Only active channels are considered, and an empty map ends the send before any scoring.
        Map<String, ConnChannel> map = connection.getChannels().activeStates();
        if (map.isEmpty()) {
            Logger.warn("SendStrategy", "send msg failed, no active channels");
            return null;
        }

        NetQualityScore info = IkNetQualityEvaluator.getInstance().getNetQuality();
        int min = Integer.MAX_VALUE;
        int level = info.level;
        String result = null;

        // 选出分数高于当前网络质量且分数最低的 channel
        for (String key : map.keySet()) {
            if (TextUtils.isEmpty(key)) continue;
            int score = ScoreStore.getInstance().getScore(key);
            if (score < 0) continue;
            if (level >= score) continue;
            if (score < min) {
                min = score;
                result = key;
            }
        }

        Iterator<ConnChannel> iterator = map.values().iterator();
        ConnChannel channel;
        // With no qualifying score, the first channel in the map's iteration order is used,
        // whatever its type.
        if (TextUtils.isEmpty(result)) {
            channel = iterator.hasNext() ? iterator.next() : null;
        } else {
            channel = map.get(result);
        }

        return channel;
    }
}
