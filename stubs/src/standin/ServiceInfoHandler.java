// Stand-in for the backend's service-info endpoint, GET /api/v2/base/serviceinfo/info?md5=&use_type=3&<atom params>:
// it answers the document of service addresses that app.serviceinfo fetches, caches and polls. Every URL key the app
// reads points at this same server (the host the request came to), at path(key). When the client's md5 equals the
// document's, the answer carries only the md5, which the client takes as "unchanged".
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ServiceInfoHandler implements HttpHandler {
    public static final String PATH = "/api/v2/base/serviceinfo/info";

    /** The URL keys the app looks up: @Request(urlKey=...) of the user and IM requests, and the SDK's own keys. */
    static final String[] KEYS = {
            "SERVICE_INFO_V2", "CONNECT_CONFIG_REFRESH", "LUBAN_RADAR_CONFIG_GET", "PUSH_REGISTER_URL",
            "PUSH_DEVICE_REGISTER_URL",
            "ACCOUNT_EMAIL_LOGIN", "ACCOUNT_LOGOFF", "ACCOUNT_PASSWORD_LOGIN", "ACCOUNT_PASSWORD_SET",
            "ACCOUNT_PASSWORD_SET_CHECK_CODE", "ACCOUNT_PASSWORD_SET_SEND_CODE", "ACCOUNT_PHONE_JIGUANG_CLICK_LOGIN",
            "ACCOUNT_PHONE_LOGIN", "ACCOUNT_PHONE_ONE_CLICK_LOGIN", "ACCOUNT_SESSION_CHECK",
            "ACCOUNT_STATUS_CHECK", "ACCOUNT_THIRDPART_LOGIN", "ACCOUNT_THIRD_BIND", "BIND_CHECK_CODE",
            "BIND_SEND_CODE", "EMAIL_SEND_CODE", "PHONE_SEND_CODE", "REBIND_CHECK_CUR_CODE", "REBIND_CHECK_NEW_CODE",
            "REBIND_SEND_CUR_CODE", "REBIND_SEND_NEW_CODE", "USERCETER_SESSION_LOGOUT", "USER_CERT_API_TICKET_V2",
            "USER_CERT_API_WASH_WHITE", "USER_PROFILE_GET", "USER_PROFILE_UPDATE", "USER_PROFILE_UPDATE_V2",
            "USER_VISITOR_LOGIN", "IMAGE_UPLOAD_IM",
            "IMCENTER_MESSAGE_V2_CLEAR_ALL_UNREAD", "IMCENTER_MESSAGE_V2_CLEAR_CONVERSATION",
            "IMCENTER_MESSAGE_V2_CONVERSATION_DEL", "IMCENTER_MESSAGE_V2_CONVERSATION_READ",
            "IMCENTER_MESSAGE_V2_CONVERSATION_SET_TOP", "IMCENTER_MESSAGE_V2_CONVERSATION_SET_UNDISTURBED",
            "IMCENTER_MESSAGE_V2_CONVERSATION_WITH_TARGETS", "IMCENTER_MESSAGE_V2_CREATE_GROUP",
            "IMCENTER_MESSAGE_V2_DELETE_MSG", "IMCENTER_MESSAGE_V2_FIRST_SCREEN",
            "IMCENTER_MESSAGE_V2_FIRST_SCREEN_CONVERSATION", "IMCENTER_MESSAGE_V2_GROUP_DISMISS",
            "IMCENTER_MESSAGE_V2_GROUP_MEMBERS", "IMCENTER_MESSAGE_V2_HISTORY_CONVERSATION",
            "IMCENTER_MESSAGE_V2_HISTORY_LIST", "IMCENTER_MESSAGE_V2_JOIN_GROUP", "IMCENTER_MESSAGE_V2_KICKOUT_GROUP",
            "IMCENTER_MESSAGE_V2_MSG_STATUS_LIST", "IMCENTER_MESSAGE_V2_NEW_CONVERSATION", "IMCENTER_MESSAGE_V2_NEW_LIST",
            "IMCENTER_MESSAGE_V2_QUIT_GROUP", "IMCENTER_MESSAGE_V2_SEND", "IMCENTER_MESSAGE_V2_UNREAD_COUNT",
            "IMCENTER_MESSAGE_V2_WITHDRAW",
    };

    private static final Gson GSON = new Gson();

    /** Where a key's service lives on this server: ACCOUNT_PHONE_LOGIN → /api/account/phone/login. */
    public static String path(String key) {
        return "SERVICE_INFO_V2".equals(key) ? PATH : "/api/" + key.toLowerCase(Locale.ROOT).replace('_', '/');
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "{\"dm_error\":405,\"error_msg\":\"GET only\"}");
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        List<Map<String, String>> servers = new ArrayList<>();
        for (String key : KEYS) {
            Map<String, String> server = new LinkedHashMap<>();
            server.put("key", key);
            server.put("url", base + path(key));
            servers.add(server);
        }
        String md5 = md5(GSON.toJson(servers));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("md5", md5);
        if (!md5.equals(StandInServer.query(exchange).get("md5"))) {
            data.put("servers", servers);
        }
        StandInServer.send(exchange, 200, GSON.toJson(StandInServer.envelope(0, "", data)));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
