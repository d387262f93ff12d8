// Stand-in for the radar's config endpoint (the service-info URL of LUBAN_RADAR_CONFIG_GET): GET answers the radar
// config with an ETag (md5 of the body), or 304 when If-None-Match carries that ETag. The config points every probe
// at this machine: the HTTP ping at this server's /radar/ping, the TCP ping at the tcp-ping stand-in, ICMP ping and
// traceroute at the loopback address the request came to.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public final class RadarConfigHandler implements HttpHandler {
    public static final String PATH = ServiceInfoHandler.path("LUBAN_RADAR_CONFIG_GET");

    /** The config response for a server at base ("http://127.0.0.1:18080"), reached at the loopback address ip. */
    public static String config(String base, String ip) {
        return "{\"dm_error\":0,\"error_msg\":\"\",\"data\":{\"enable\":true,\"dialRadarName\":\"stand-in\",\"interval\":300,"
                + "\"httpPingConfigModel\":{\"open\":true,\"total\":1,\"interval\":2,\"body_size\":16,\"hosts\":[\"" + base + "/radar/ping\"]},"
                + "\"tcpPingConfigModel\":{\"open\":true,\"total\":1,\"interval\":1,\"packet_size\":32,\"session\":" + TcpPingStandIn.SESSION
                + ",\"hosts\":[\"" + ip + ":" + TcpPingStandIn.PORT + "\"]},"
                + "\"icmpPingConfigModel\":{\"open\":true,\"total\":1,\"interval\":2,\"packet_cnt_per\":2,\"packet_size\":56,\"hosts\":[\"" + ip + "\"]},"
                + "\"traceRouteConfigModel\":{\"open\":true,\"total\":1,\"interval\":2,\"packet_cnt_per\":1,\"packet_size\":60,\"hops\":20,\"hosts\":[\"" + ip + "\"]}}}";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "{\"dm_error\":405,\"error_msg\":\"GET only\"}");
            return;
        }
        String body = config("http://" + exchange.getRequestHeaders().getFirst("Host"),
                exchange.getLocalAddress().getAddress().getHostAddress());
        String etag = "\"" + ServiceInfoHandler.md5(body) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        StandInServer.send(exchange, etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match")) ? 304 : 200, body);
    }
}
