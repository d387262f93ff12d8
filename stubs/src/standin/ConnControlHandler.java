// Asks the long-connection stand-in to act, as a server-side event would: GET /standin/conn?conn=close closes its
// links (the client then reconnects); handshake=answer|refuse|silent and login=answer|refuse set how it answers.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class ConnControlHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        Map<String, Object> state = new LinkedHashMap<>();
        if ("close".equals(query.get("conn"))) {
            state.put("closed", ConnStandInServer.closeLinks());
        }
        if (query.containsKey("handshake")) {
            ConnStandInServer.handshakeMode = query.get("handshake");
        }
        if (query.containsKey("login")) {
            ConnStandInServer.loginMode = query.get("login");
        }
        state.put("links", ConnStandInServer.linkCount());
        state.put("logins", ConnStandInServer.logins.get());
        state.put("configs", ConnConfigHandler.requests.get());
        state.put("handshake", ConnStandInServer.handshakeMode);
        state.put("login", ConnStandInServer.loginMode);
        StandInServer.send(exchange, 200, new Gson().toJson(state));
    }
}
