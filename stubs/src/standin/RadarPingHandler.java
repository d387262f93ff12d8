// Stand-in for the radar's HTTP ping target: POST takes the probe's body and answers how many bytes arrived.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public final class RadarPingHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "{\"dm_error\":405,\"error_msg\":\"POST only\"}");
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        StandInServer.send(exchange, 200, "{\"dm_error\":0,\"error_msg\":\"\",\"data\":{\"received\":" + body.length + "}}");
    }
}
