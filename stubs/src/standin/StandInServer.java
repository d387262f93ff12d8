// Stand-in for the maker's HTTP backend, which can't be had: one small server on 127.0.0.1 that the start and the
// tests run. Each area registers its endpoints (routes) in ROUTES below; each route does the real work from the
// request, with no canned answers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** The port the app's settings (the manifest's meta-data) point at. */
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    private static HttpServer server;

    private StandInServer() {
    }

    /** One endpoint: path prefix → handler. */
    private static Map<String, HttpHandler> routes() {
        Map<String, HttpHandler> routes = new LinkedHashMap<>();
        routes.put("/tracker/upload", new TrackerUploadHandler());
        routes.put(ServiceInfoHandler.PATH, new ServiceInfoHandler());
        routes.put("/echo", new EchoHandler());
        routes.put(ServiceInfoHandler.path("PHONE_SEND_CODE"), new UserApiHandler("PHONE_SEND_CODE"));
        routes.put(ServiceInfoHandler.path("ACCOUNT_PHONE_LOGIN"), new UserApiHandler("ACCOUNT_PHONE_LOGIN"));
        routes.put(ServiceInfoHandler.path("EMAIL_SEND_CODE"), new UserApiHandler("EMAIL_SEND_CODE"));
        routes.put(ServiceInfoHandler.path("ACCOUNT_EMAIL_LOGIN"), new UserApiHandler("ACCOUNT_EMAIL_LOGIN"));
        routes.put(ServiceInfoHandler.path("USER_VISITOR_LOGIN"), new UserApiHandler("USER_VISITOR_LOGIN"));
        routes.put(ServiceInfoHandler.path("ACCOUNT_THIRDPART_LOGIN"), new UserApiHandler("ACCOUNT_THIRDPART_LOGIN"));
        routes.put(ServiceInfoHandler.path("ACCOUNT_PHONE_JIGUANG_CLICK_LOGIN"), new UserApiHandler("ACCOUNT_PHONE_JIGUANG_CLICK_LOGIN"));
        routes.put(ServiceInfoHandler.path("ACCOUNT_PHONE_ONE_CLICK_LOGIN"), new UserApiHandler("ACCOUNT_PHONE_ONE_CLICK_LOGIN"));
        routes.put(ServiceInfoHandler.path("ACCOUNT_SESSION_CHECK"), new UserApiHandler("ACCOUNT_SESSION_CHECK"));
        routes.put(ServiceInfoHandler.path("USERCETER_SESSION_LOGOUT"), new UserApiHandler("USERCETER_SESSION_LOGOUT"));
        routes.put(ServiceInfoHandler.path("ACCOUNT_LOGOFF"), new UserApiHandler("ACCOUNT_LOGOFF"));
        routes.put(ServiceInfoHandler.path("USER_PROFILE_GET"), new UserApiHandler("USER_PROFILE_GET"));
        routes.put(ServiceInfoHandler.path("USER_PROFILE_UPDATE"), new UserApiHandler("USER_PROFILE_UPDATE"));
        routes.put(ServiceInfoHandler.path("USER_PROFILE_UPDATE_V2"), new UserApiHandler("USER_PROFILE_UPDATE_V2"));
        routes.put(ServiceInfoHandler.path("BIND_SEND_CODE"), new UserApiHandler("BIND_SEND_CODE"));
        routes.put(ServiceInfoHandler.path("BIND_CHECK_CODE"), new UserApiHandler("BIND_CHECK_CODE"));
        routes.put(ServiceInfoHandler.path("REBIND_SEND_CUR_CODE"), new UserApiHandler("REBIND_SEND_CUR_CODE"));
        routes.put(ServiceInfoHandler.path("REBIND_CHECK_CUR_CODE"), new UserApiHandler("REBIND_CHECK_CUR_CODE"));
        routes.put(ServiceInfoHandler.path("REBIND_SEND_NEW_CODE"), new UserApiHandler("REBIND_SEND_NEW_CODE"));
        routes.put(ServiceInfoHandler.path("REBIND_CHECK_NEW_CODE"), new UserApiHandler("REBIND_CHECK_NEW_CODE"));
        routes.put(ServiceInfoHandler.path("ACCOUNT_STATUS_CHECK"), new UserApiHandler("ACCOUNT_STATUS_CHECK"));
        routes.put(ServiceInfoHandler.path("ACCOUNT_PASSWORD_LOGIN"), new UserApiHandler("ACCOUNT_PASSWORD_LOGIN"));
        routes.put(ServiceInfoHandler.path("ACCOUNT_PASSWORD_SET_SEND_CODE"), new UserApiHandler("ACCOUNT_PASSWORD_SET_SEND_CODE"));
        routes.put(ServiceInfoHandler.path("ACCOUNT_PASSWORD_SET_CHECK_CODE"), new UserApiHandler("ACCOUNT_PASSWORD_SET_CHECK_CODE"));
        routes.put(ServiceInfoHandler.path("ACCOUNT_PASSWORD_SET"), new UserApiHandler("ACCOUNT_PASSWORD_SET"));
        routes.put(RadarConfigHandler.PATH, new RadarConfigHandler());
        routes.put("/radar/ping", new RadarPingHandler());
        routes.put(DnsConfigHandler.PATH, new DnsConfigHandler());
        routes.put(RiskVerifyHandler.TICKET, RiskVerifyHandler.INSTANCE);
        routes.put(RiskVerifyHandler.RECHECK, RiskVerifyHandler.INSTANCE);
        routes.put(ServiceInfoHandler.path("ACCOUNT_THIRD_BIND"), new UserApiHandler("ACCOUNT_THIRD_BIND"));
        routes.put(ServiceInfoHandler.path("CONNECT_CONFIG_REFRESH"), new ConnConfigHandler());
        routes.put("/standin/conn", new ConnControlHandler());
        routes.put("/standin/conn/backup", new ConnBackupHandler());
        routes.put(ServiceInfoHandler.path("PUSH_REGISTER_URL"), new PushRegisterHandler("PUSH_REGISTER_URL"));
        routes.put(ServiceInfoHandler.path("PUSH_DEVICE_REGISTER_URL"), new PushRegisterHandler("PUSH_DEVICE_REGISTER_URL"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_SEND"), new ImApiHandler("IMCENTER_MESSAGE_V2_SEND"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_FIRST_SCREEN"), new ImApiHandler("IMCENTER_MESSAGE_V2_FIRST_SCREEN"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_NEW_LIST"), new ImApiHandler("IMCENTER_MESSAGE_V2_NEW_LIST"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_HISTORY_LIST"), new ImApiHandler("IMCENTER_MESSAGE_V2_HISTORY_LIST"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_MSG_STATUS_LIST"), new ImApiHandler("IMCENTER_MESSAGE_V2_MSG_STATUS_LIST"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_DELETE_MSG"), new ImApiHandler("IMCENTER_MESSAGE_V2_DELETE_MSG"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_WITHDRAW"), new ImApiHandler("IMCENTER_MESSAGE_V2_WITHDRAW"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_CONVERSATION_READ"), new ImApiHandler("IMCENTER_MESSAGE_V2_CONVERSATION_READ"));
        routes.put(ServiceInfoHandler.path("IMAGE_UPLOAD_IM"), new ImApiHandler("IMAGE_UPLOAD_IM"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_FIRST_SCREEN_CONVERSATION"), new ImApiHandler("IMCENTER_MESSAGE_V2_FIRST_SCREEN_CONVERSATION"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_NEW_CONVERSATION"), new ImApiHandler("IMCENTER_MESSAGE_V2_NEW_CONVERSATION"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_HISTORY_CONVERSATION"), new ImApiHandler("IMCENTER_MESSAGE_V2_HISTORY_CONVERSATION"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_CONVERSATION_WITH_TARGETS"), new ImApiHandler("IMCENTER_MESSAGE_V2_CONVERSATION_WITH_TARGETS"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_CONVERSATION_DEL"), new ImApiHandler("IMCENTER_MESSAGE_V2_CONVERSATION_DEL"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_UNREAD_COUNT"), new ImApiHandler("IMCENTER_MESSAGE_V2_UNREAD_COUNT"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_CONVERSATION_SET_TOP"), new ImApiHandler("IMCENTER_MESSAGE_V2_CONVERSATION_SET_TOP"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_CLEAR_ALL_UNREAD"), new ImApiHandler("IMCENTER_MESSAGE_V2_CLEAR_ALL_UNREAD"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_CLEAR_CONVERSATION"), new ImApiHandler("IMCENTER_MESSAGE_V2_CLEAR_CONVERSATION"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_CONVERSATION_SET_UNDISTURBED"), new ImApiHandler("IMCENTER_MESSAGE_V2_CONVERSATION_SET_UNDISTURBED"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_CREATE_GROUP"), new ImApiHandler("IMCENTER_MESSAGE_V2_CREATE_GROUP"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_JOIN_GROUP"), new ImApiHandler("IMCENTER_MESSAGE_V2_JOIN_GROUP"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_QUIT_GROUP"), new ImApiHandler("IMCENTER_MESSAGE_V2_QUIT_GROUP"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_KICKOUT_GROUP"), new ImApiHandler("IMCENTER_MESSAGE_V2_KICKOUT_GROUP"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_GROUP_DISMISS"), new ImApiHandler("IMCENTER_MESSAGE_V2_GROUP_DISMISS"));
        routes.put(ServiceInfoHandler.path("IMCENTER_MESSAGE_V2_GROUP_MEMBERS"), new ImApiHandler("IMCENTER_MESSAGE_V2_GROUP_MEMBERS"));
        return routes;
    }

    /** Starts the server once per process; a server already on the port (another class loader's) is taken as it. */
    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            for (Map.Entry<String, HttpHandler> route : routes().entrySet()) {
                created.createContext(route.getKey(), route.getValue());
            }
            created.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }));
            created.start();
            server = created;
        } catch (BindException e) {
            System.err.println("stand-in server: port " + PORT + " already serves");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** The query string's parameters, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, status == 304 ? -1 : bytes.length);
        if (status != 304) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** The backend's answer: dm_error, error_msg and, when there is any, data. */
    static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("dm_error", code);
        envelope.put("error_msg", message);
        if (data != null) {
            envelope.put("data", data);
        }
        return envelope;
    }
}
