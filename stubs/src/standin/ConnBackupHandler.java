// Stand-in for the long connection's HTTP backup (the config's single_backup_uri): a POST carries one SUBSCRIBE frame
// (not encrypted; header "long-uid" and, once the client has seen messages, "max-id"); the answer is the frames of that
// subscription's messages newer than max-id, back to back, bodies gzip (not encrypted), each with its msg-id. Each poll
// is counted per subscription id for the control endpoint.
package standin;

import app.sdk.link.client.conn.core.constants.ActionType;
import codec.body.PacketCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import packet.InKeConnPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

final class ConnBackupHandler implements HttpHandler {
    /** Polls per subscription id. */
    static final Map<String, AtomicInteger> polls = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            InKeConnPacket request = PacketCodec.decode(exchange.getRequestBody().readAllBytes());
            JSONObject header = request.getHeaderJson();
            if (!"POST".equals(exchange.getRequestMethod()) || !ActionType.SUBSCRIBE.equals(request.cmd)
                    || header == null || !header.has("long-uid")) {
                StandInServer.send(exchange, 400, "{\"dm_error\":400,\"error_msg\":\"a SUBSCRIBE frame expected\"}");
                return;
            }
            String id = (String) ConnStandInServer.subscribeBody(request.getBody())[1];
            polls.computeIfAbsent(id, key -> new AtomicInteger()).incrementAndGet();
            long maxId = header.optLong("max-id", Long.MIN_VALUE);
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            for (JSONObject message : ConnStandInServer.history.getOrDefault(id, new ArrayList<>())) {
                if (message.getLong("msg-id") > maxId) {
                    InKeConnPacket packet = ConnStandInServer.downlinkPacket(ActionType.MESSAGE, message.getLong("msg-id"));
                    packet.setBody(ConnStandInServer.gzip(message.getJSONObject("body")), false);
                    frames.write(PacketCodec.encode(packet));
                }
            }
            byte[] bytes = frames.toByteArray();
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        } catch (Exception e) {
            StandInServer.send(exchange, 400, "{\"dm_error\":400,\"error_msg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }
}
