// Stand-in for the backend's risk-verification endpoints that com.obronix.common.verificationlib calls, each at its
// URL key's path (ServiceInfoHandler.path):
// - PHONE_SEND_CODE is the sign-in stand-in's (UserApiHandler): it sends a code to the phone and answers its
//   request_id; the code the run accepts is its setting standin.user.code.
// - USER_CERT_API_TICKET_V2, GET ?risk_uid&risk_sid&cert_no&name: decrypts cert_no (the ID number, RSA PKCS#1 with
//   the pair whose public half is the app's asset verification_rsa_public.pem; the private half is the PEM file named
//   by the setting standin.verify.rsaKey, default stubs/keys/verification_rsa_private.pem) and issues a face ticket
//   (order, nonce, sign) for that user, ID number and name.
// - USER_CERT_API_WASH_WHITE, POST {risk_uid, action, event_type, sms_check_info | face_check_info |
//   slider_check_info}: the recheck.
//   SMS: the code sent under sms_request_id to that phone; a wrong code answers 610 (try again) while attempts remain,
//   the third answers 611 and the code is spent. Face: an issued, unused order of that user, with the same ID number
//   and name, and a face similarity of at least 70. Slider: a validate token and black box that the TongDun captcha
//   stand-in issued together, once (TDCaptcha.redeem); others answer 630.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import cn.tongdun.captcha.TDCaptcha;

final class RiskVerifyHandler implements HttpHandler {
    /** One for the three routes: the recheck checks what the other two issued. */
    static final RiskVerifyHandler INSTANCE = new RiskVerifyHandler();

    static final String TICKET = ServiceInfoHandler.path("USER_CERT_API_TICKET_V2");
    static final String RECHECK = ServiceInfoHandler.path("USER_CERT_API_WASH_WHITE");

    private static final int ERROR_WRONG_CODE = 610;
    private static final int ERROR_CODE_GONE = 611;
    private static final int ERROR_NO_ORDER = 612;
    private static final int ERROR_FACE_MISMATCH = 620;
    private static final int ERROR_SLIDER = 630;
    private static final int ERROR_PARAMS = 400;
    private static final int CODE_ATTEMPTS = 3;
    private static final double PASS_SIMILARITY = 70;

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Wrong SMS codes so far, by request_id. */
    private final Map<String, Integer> wrongCodes = new ConcurrentHashMap<>();
    /** Issued face orders by orderNo: uid, bizSeqNo, ID number, name. */
    private final Map<String, String[]> orders = new ConcurrentHashMap<>();

    private RiskVerifyHandler() {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals(TICKET)) {
                ticket(exchange, StandInServer.query(exchange));
            } else {
                recheck(exchange, JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject());
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            reply(exchange, ERROR_PARAMS, "bad request: " + e, null);
        }
    }

    private void ticket(HttpExchange exchange, Map<String, String> query) throws IOException, GeneralSecurityException {
        String idNo = decrypt(query.getOrDefault("cert_no", ""));
        String name = query.getOrDefault("name", "");
        String uid = query.getOrDefault("risk_uid", "");
        if (name.isEmpty() || uid.isEmpty()) {
            reply(exchange, ERROR_PARAMS, "缺少姓名或用户", null);
            return;
        }
        Map<String, String> ticket = new LinkedHashMap<>();
        ticket.put("orderNo", "order" + random(12));
        ticket.put("bizSeqNo", random(16));
        ticket.put("version", "1.0.0");
        ticket.put("nonceRandom", random(16));
        ticket.put("faceid", random(16));
        String[] signed = {uid, ticket.get("version"), ticket.get("faceid"), ticket.get("nonceRandom")};
        Arrays.sort(signed);
        ticket.put("sign", sha1(String.join("", signed)));
        orders.put(ticket.get("orderNo"), new String[]{uid, ticket.get("bizSeqNo"), idNo, name});
        reply(exchange, 0, "", ticket);
    }

    private void recheck(HttpExchange exchange, JsonObject body) throws IOException, GeneralSecurityException {
        String uid = string(body, "risk_uid");
        if (body.has("sms_check_info")) {
            JsonObject sms = body.getAsJsonObject("sms_check_info");
            String requestId = string(sms, "sms_request_id");
            int wrong = wrongCodes.getOrDefault(requestId, 0);
            if (!string(sms, "phone").equals(UserApiHandler.codePhone(requestId)) || wrong >= CODE_ATTEMPTS) {
                reply(exchange, ERROR_CODE_GONE, "验证码已失效，请重新获取", null);
            } else if (UserApiHandler.acceptedCode().equals(string(sms, "sms_code"))) {
                wrongCodes.put(requestId, CODE_ATTEMPTS);
                reply(exchange, 0, "", null);
            } else if (wrong + 1 < CODE_ATTEMPTS) {
                wrongCodes.put(requestId, wrong + 1);
                reply(exchange, ERROR_WRONG_CODE, "验证码错误", null);
            } else {
                wrongCodes.put(requestId, CODE_ATTEMPTS);
                reply(exchange, ERROR_CODE_GONE, "验证码错误次数过多，请重新获取", null);
            }
        } else if (body.has("face_check_info")) {
            JsonObject face = body.getAsJsonObject("face_check_info");
            String[] order = orders.remove(string(face, "orderNo"));
            if (order == null || !order[0].equals(uid) || !order[1].equals(string(face, "bizSeqNo"))) {
                reply(exchange, ERROR_NO_ORDER, "核身订单不存在", null);
            } else if (!order[2].equals(decrypt(string(face, "idNo"))) || !order[3].equals(string(face, "name"))
                    || Double.parseDouble(string(face, "similarity")) < PASS_SIMILARITY) {
                reply(exchange, ERROR_FACE_MISMATCH, "人脸核身未通过", null);
            } else {
                reply(exchange, 0, "", null);
            }
        } else if (body.has("slider_check_info")) {
            JsonObject slider = body.getAsJsonObject("slider_check_info");
            if (TDCaptcha.redeem(string(slider, "validate_token"), string(slider, "black_box"))) {
                reply(exchange, 0, "", null);
            } else {
                reply(exchange, ERROR_SLIDER, "滑块验证未通过", null);
            }
        } else {
            reply(exchange, ERROR_PARAMS, "不支持的校验方式", null);
        }
    }

    private static String decrypt(String base64) throws IOException, GeneralSecurityException {
        String pem = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.verify.rsaKey",
                "stubs/keys/verification_rsa_private.pem"))), StandardCharsets.US_ASCII);
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        // Whole numbers as the app sends them (risk_uid 42, not 42.0).
        return value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                ? value.getAsBigDecimal().stripTrailingZeros().toPlainString() : value.getAsString();
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, value));
    }

    private static String sha1(String text) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%040X", new BigInteger(1, digest));
    }

    private static void reply(HttpExchange exchange, int code, String message, Object data) throws IOException {
        StandInServer.send(exchange, 200, GSON.toJson(StandInServer.envelope(code, message, data)));
    }
}
