// Stand-in for the push server's token registration (service-info keys PUSH_REGISTER_URL: a vendor token bound to a
// user, and PUSH_DEVICE_REGISTER_URL: bound to the device): a JSON POST {"channel", "token", "uid"?, "smid", "appid"}
// with the atom parameters in the query. The channel must be a vendor's (3 Xiaomi, 8 Huawei, 9 Oppo), the token set,
// and a user binding needs a uid; a binding replaces the earlier one of its channel and user (or device, "devi").
// GET on the same path lists the bindings.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

final class PushRegisterHandler implements HttpHandler {
    private static final Set<Integer> CHANNELS = Set.of(3, 8, 9);
    private final String key;
    private final Map<String, Map<String, Object>> bindings = new LinkedHashMap<>();

    PushRegisterHandler(String key) {
        this.key = key;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            synchronized (bindings) {
                StandInServer.send(exchange, 200, new Gson().toJson(Map.of("dm_error", 0, "data", new ArrayList<>(bindings.values()))));
            }
            return;
        }
        JSONObject body;
        try {
            body = new JSONObject(StandInServer.body(exchange));
        } catch (Exception e) {
            StandInServer.send(exchange, 200, "{\"dm_error\":400,\"error_msg\":\"JSON body expected\"}");
            return;
        }
        boolean byUser = "PUSH_REGISTER_URL".equals(key);
        int channel = body.optInt("channel");
        String token = body.optString("token");
        long uid = body.optLong("uid");
        String device = StandInServer.query(exchange).getOrDefault("devi", "");
        if (!CHANNELS.contains(channel) || token.isEmpty() || (byUser && uid <= 0)) {
            StandInServer.send(exchange, 200, "{\"dm_error\":400,\"error_msg\":\"channel, token" + (byUser ? " and uid" : "") + " expected\"}");
            return;
        }
        Map<String, Object> binding = new LinkedHashMap<>();
        binding.put("channel", channel);
        binding.put("token", token);
        binding.put(byUser ? "uid" : "devi", byUser ? (Object) uid : device);
        synchronized (bindings) {
            bindings.put(channel + "/" + binding.get(byUser ? "uid" : "devi"), binding);
        }
        StandInServer.send(exchange, 200, "{\"dm_error\":0,\"error_msg\":\"\"}");
    }
}
