/*
 * Uses a LongRecorder to spot repeated packets by the "msg-id" value in their JSON header. It also
 * writes the recorder's first value into headers under "max-id". isDuplicate reads the id through
 * getMsgId, checks the recorder and only then records the id, so the first sighting is never
 * flagged. JSON errors are logged and swallowed, not thrown.
 */
package msgid;

import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.util.Logger;
import app.timer.recorder.LongRecorder;

import java.util.Optional;

import org.json.JSONObject;

public class MsgIdHelper {
    public final LongRecorder store;

    public MsgIdHelper(LongRecorder longRecorder) {
        this.store = longRecorder;
    }

    /**
     * Writes into a caller-held JSON object; nothing is added when the recorder's first() is
     * empty.
     */
    public void putMaxId(JSONObject headerJson) {
        store.first().ifPresent(value -> {
            try {
                headerJson.put("max-id", value);
            } catch (Exception e) {
                Logger.error("UniqueHelper", "添加max-id发生异常", e);
            }
        });
    }

    /**
     * A header object is created when the packet has none. setHeaderJson ignores the call unless
     * the mark has the header bit, so max-id can be dropped without an error.
     */
    public void putMaxIdToPacket(InKeConnPacket packet) {
        store.first().ifPresent(value -> {
            try {
                JSONObject headJson = packet.getHeaderJson();
                if (headJson == null) {
                    headJson = new JSONObject();
                }
                headJson.put("max-id", value);
                packet.setHeaderJson(headJson);
            } catch (Exception e) {
                Logger.error("UniqueHelper", "添加max-id发生异常", e);
            }
        });
    }

    public boolean isDuplicate(InKeConnPacket packet) {
        Optional<Long> msgIdOp = getMsgId(packet);
        Long msgId;
        if (msgIdOp.isPresent()) {
            msgId = msgIdOp.get();
        } else {
            msgId = null;
        }
        // A packet with no header or no msg-id is never a duplicate and is not recorded.
        boolean dup = msgId != null && store.contains(msgId);
        // Every seen id is recorded, so a later packet with the same msg-id counts as a duplicate.
        if (msgId != null) {
            store.record(msgId);
        }
        return dup;
    }

    public static Optional<Long> getMsgId(InKeConnPacket packet) {
        try {
            JSONObject headerJson = packet.getHeaderJson();
            if (headerJson != null && headerJson.has("msg-id")) {
                // getLong throws when the value is not numeric; that is caught below and gives an
                // empty result.
                return Optional.of(headerJson.getLong("msg-id"));
            }
            return Optional.empty();
        } catch (Exception e) {
            Logger.error("UniqueHelper", "获取 msgId failed", e);
        }
        return Optional.empty();
    }
}
