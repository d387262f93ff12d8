// Stand-in for the DNS optimizer's config endpoint: GET /dns/config?hosts=a,b answers the DnsConfigInfo document with,
// for each host asked for, two candidate IPv4 addresses on this machine: the loopback address the request came to and
// 127.0.0.2 (loopback too, where the probe finds nothing listening).
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DnsConfigHandler implements HttpHandler {
    public static final String PATH = "/dns/config";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String hosts = StandInServer.query(exchange).get("hosts");
        if (!"GET".equals(exchange.getRequestMethod()) || hosts == null || hosts.isEmpty()) {
            StandInServer.send(exchange, 400, "{\"dm_error\":400,\"error_msg\":\"GET with hosts\"}");
            return;
        }
        String ip = exchange.getLocalAddress().getAddress().getHostAddress();
        List<Map<String, Object>> names = new ArrayList<>();
        for (String host : hosts.split(",")) {
            Map<String, Object> name = new LinkedHashMap<>();
            name.put("hostname", host);
            name.put("ip", Arrays.asList(ip, "127.0.0.2"));
            name.put("ipv6", new ArrayList<>());
            names.add(name);
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("httpdns_hostnames", names);
        config.put("httpdns_buffer", 2);
        config.put("httpdns_refresh_timeout", 30);
        config.put("httpdns_switch", true);
        config.put("httpdns_ipv6_first", false);
        config.put("httpdns_ipv6_leeway", "0");
        config.put("httpdns_ipv6_leeway_percent", "0");
        StandInServer.send(exchange, 200, new Gson().toJson(config));
    }
}
