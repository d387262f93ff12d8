// Stand-in for the tracker's log-collection server (Trackers' upload URL): POST {"events": [...]} stores the upload
// (its query, i.e. the atom fields, and its events) in memory and answers the dm_error envelope; GET on the same path
// returns every upload stored so far.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class TrackerUploadHandler implements HttpHandler {
    private final List<JsonObject> uploads = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject rsp = new JsonObject();
        if ("GET".equals(exchange.getRequestMethod())) {
            JsonArray all = new JsonArray();
            synchronized (uploads) {
                uploads.forEach(all::add);
            }
            rsp.addProperty("dm_error", 0);
            rsp.add("data", all);
            StandInServer.send(exchange, 200, rsp.toString());
            return;
        }
        JsonArray events = null;
        try {
            JsonElement body = JsonParser.parseString(StandInServer.body(exchange));
            if (body.isJsonObject() && body.getAsJsonObject().get("events") instanceof JsonArray) {
                events = body.getAsJsonObject().getAsJsonArray("events");
            }
        } catch (RuntimeException ignored) {
            // not JSON: answered below as a bad request
        }
        if (events == null) {
            rsp.addProperty("dm_error", 400);
            rsp.addProperty("error_msg", "body must be {\"events\": [...]}");
            StandInServer.send(exchange, 400, rsp.toString());
            return;
        }
        JsonObject upload = new JsonObject();
        upload.add("query", new Gson().toJsonTree(StandInServer.query(exchange)));
        upload.add("events", events);
        synchronized (uploads) {
            uploads.add(upload);
        }
        rsp.addProperty("dm_error", 0);
        rsp.addProperty("error_msg", "");
        JsonObject data = new JsonObject();
        data.addProperty("received", events.size());
        rsp.add("data", data);
        StandInServer.send(exchange, 200, rsp.toString());
    }
}
