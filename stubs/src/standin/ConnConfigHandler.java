// Stand-in for the long connection's config endpoint (service-info key CONNECT_CONFIG_REFRESH): answers the client's
// GET (the atom parameters in the query) with the address of the long-connection stand-in and its timeouts.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class ConnConfigHandler implements HttpHandler {
    /** Config requests answered, for the control endpoint. */
    static final java.util.concurrent.atomic.AtomicInteger requests = new java.util.concurrent.atomic.AtomicInteger();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> config = new LinkedHashMap<>();
        // A wrong method or an empty query still gets HTTP 200; the failure shows only as dm_error
        // 400 in the JSON body, and it is not counted in requests.
        if (!"GET".equals(exchange.getRequestMethod()) || StandInServer.query(exchange).isEmpty()) {
            config.put("dm_error", 400);
            config.put("error_msg", "GET with the atom parameters expected");
            StandInServer.send(exchange, 200, new Gson().toJson(config));
            return;
        }
        requests.incrementAndGet();
        config.put("dm_error", 0);
        config.put("error_msg", "");
        config.put("uaconnect_timeout", 5);
        config.put("heartbeat_interval", 5);
        config.put("handshake_timeout", 3);
        config.put("ua_login_timeout", 3);
        config.put("subscribe_timeout", 5);
        config.put("sa_backup_connect_timeout", 5);
        config.put("sa_backup_readtimeout", 10);
        config.put("single_ips", Collections.singletonList("127.0.0.1:" + ConnStandInServer.port()));
        config.put("link_session", ConnStandInServer.LINK_SESSION);
        config.put("qos_cache_timeout", 600);
        config.put("qos_ack_interval", 5);
        config.put("single_backup_uri", Collections.singletonList(StandInServer.BASE_URL + "/standin/conn/backup"));
        StandInServer.send(exchange, 200, new Gson().toJson(config));
    }
}
