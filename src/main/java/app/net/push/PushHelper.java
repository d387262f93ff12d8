/*
 * Entry point taking an event code, a message and a JSON payload; callers get no result and no
 * error back.
 */
package app.net.push;

import org.json.JSONObject;

public final class PushHelper {

    public static void sendMessage(int event, String message, JSONObject payload) {
        // Intentionally empty.
    }
}
