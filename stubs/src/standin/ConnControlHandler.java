// Asks the long-connection stand-in to act, as a server-side event would: GET /standin/conn?conn=close closes its
// links (the client then reconnects); handshake=answer|refuse|silent and login=answer|refuse set how it answers.
// message=<subscribe id>&body=<json> posts a message for that subscription; push=<json> sends a push to the logged-in
// links, with taskid=<id> one that asks for an ack, with msgid=<n> under that msg-id (a resend); subscribe=answer|refuse
// and ack=answer|silent set how subscribes and push acks are answered. The answer reports the state (acks received,
// subscriptions, HTTP backup polls, ...).
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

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
        if (query.containsKey("subscribe")) {
            ConnStandInServer.subscribeMode = query.get("subscribe");
        }
        if (query.containsKey("ack")) {
            ConnStandInServer.ackMode = query.get("ack");
        }
        try {
            if (query.containsKey("message")) {
                state.put("sent", ConnStandInServer.postMessage(query.get("message"), new JSONObject(query.get("body"))));
            }
            if (query.containsKey("push")) {
                long msgId = query.containsKey("msgid") ? Long.parseLong(query.get("msgid")) : ConnStandInServer.nextMsgId();
                state.put("sent", ConnStandInServer.push(new JSONObject(query.get("push")), query.get("taskid"), msgId));
                state.put("msgid", msgId);
            }
        } catch (Exception e) {
            StandInServer.send(exchange, 400, new Gson().toJson(Map.of("error", String.valueOf(e))));
            return;
        }
        state.put("links", ConnStandInServer.linkCount());
        state.put("logins", ConnStandInServer.logins.get());
        state.put("configs", ConnConfigHandler.requests.get());
        state.put("handshake", ConnStandInServer.handshakeMode);
        state.put("login", ConnStandInServer.loginMode);
        state.put("subscribe", ConnStandInServer.subscribeMode);
        state.put("ack", ConnStandInServer.ackMode);
        state.put("subscribed", ConnStandInServer.subscribed());
        state.put("sends", ConnStandInServer.sends.get());
        state.put("acks", ConnStandInServer.acks);
        state.put("backupPolls", ConnBackupHandler.polls);
        StandInServer.send(exchange, 200, new Gson().toJson(state));
    }
}
