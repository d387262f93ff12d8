// Stand-in for the backend's API endpoints as the SDK's HTTP stack (RxNetwork → IKNetworkManager) sees them: answers
// in the dm_error/error_msg/data envelope, with data built from what the request carried (method, query, body).
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class EchoHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("method", exchange.getRequestMethod());
        data.put("query", StandInServer.query(exchange));
        data.put("body", StandInServer.body(exchange));
        StandInServer.send(exchange, 200, new Gson().toJson(StandInServer.envelope(0, "", data)));
    }
}
