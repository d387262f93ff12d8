/*
 * Holds the negotiated key from a handshake reply, parsed from JSON whose "key" member is
 * required.
 */
package app.conn.handshake;

import org.json.JSONException;
import org.json.JSONObject;

// 握手响应的实体内容
public class HandshakeResponse {
    final public String key;
    public HandshakeResponse(String key) {
        this.key = key;
    }

    public static HandshakeResponse fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String key = object.getString("key");
            return new HandshakeResponse(key);
        } catch (JSONException e) {
            // Malformed JSON or a missing or non-string "key" surfaces as an unchecked exception,
            // which propagates out of the caller's success handling.
            throw new RuntimeException("impossible", e);
        }
    }

    @Override
    public String toString() {
        return "Response" + "{" +
               "key='" + key + '\'' +
               '}';
    }
}
