/*
 * Holds the session key read from the text derived from the handshake reply; parse reads the
 * string field key from a JSON object and turns any JSON error, including a missing key, into an
 * unchecked exception.
 */
package tcpping.handshake;

import org.json.JSONException;
import org.json.JSONObject;

public class HandshakeResponse {

    public final String key;

    public HandshakeResponse(String key) {
        this.key = key;
    }

    public static HandshakeResponse parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String key = json.getString("key");
            return new HandshakeResponse(key);
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    @Override
    public String toString() {
        return "Response{" +
                "key='" + key + '\'' +
                '}';
    }

}
