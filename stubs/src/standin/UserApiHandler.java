// Stand-in for the backend's account and user API (sign-in can't be had), at the URL key paths LoginNetManager calls
// (ServiceInfoHandler.path(KEY)). It keeps accounts in memory for the life of the server. A code request for a phone
// or an email answers a request_id; the code it accepts is the setting "standin.user.code" (a system property,
// default 1234), so a calls file can use it. A login with that code answers uid, sid, token and the stored profile and
// bind list, and ends the account's earlier session (one live session per account); a wrong code answers 1003. The
// session (the uid and sid the app sends in the query) is checked where the API needs a logged-in user (604 when it
// has ended). Profile updates, bind (phone, or a third party such as WeChat by its code), rebind, password and logoff
// change what it stores.
// Risk answers, from the request history: more than 5 code requests for one account within a minute answer 640; a
// password login after 3 wrong passwords answers 645 (a code is sent: data.request_id and data.request_token) until
// one carries check_info with that code; after 5 wrong passwords it answers 633 until the password is set again.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class UserApiHandler implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private static final class Account {
        long uid;
        String phone;
        String email;
        String thirdParty;
        String password;
        int visitor;
        int wrongPasswords;
        Map<String, Object> profile = new LinkedHashMap<>();
    }

    /** A sent code: the account it went to, what for, and (rebind) the step it continues. */
    private static final class CodeRequest {
        final String account;
        final String purpose;

        CodeRequest(String account, String purpose) {
            this.account = account;
            this.purpose = purpose;
        }
    }

    private static final Object LOCK = new Object();
    private static final AtomicLong NEXT_UID = new AtomicLong(10001);
    private static final Map<Long, Account> ACCOUNTS = new HashMap<>();
    private static final Map<String, Long> SESSIONS = new HashMap<>();
    private static final Map<String, CodeRequest> CODES = new HashMap<>();
    private static final Map<String, String> SET_PASSWORD_TOKENS = new HashMap<>();
    private static final Map<String, String> RISK_TOKENS = new HashMap<>();
    private static final Map<String, Long> REBIND_SEQS = new HashMap<>();
    private static final Map<String, Deque<Long>> CODE_TIMES = new HashMap<>();

    private final String key;

    public UserApiHandler(String key) {
        this.key = key;
    }

    /** The phone a login code was sent to under this request id, or null. */
    static String codePhone(String requestId) {
        synchronized (LOCK) {
            CodeRequest request = requestId == null ? null : CODES.get(requestId);
            return request == null || !request.account.startsWith("phone:") ? null : request.account.substring(6);
        }
    }

    public static String acceptedCode() {
        return System.getProperty("standin.user.code", "1234");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        String text = StandInServer.body(exchange);
        Map<String, Object> body = text.isEmpty() ? new LinkedHashMap<>() : GSON.fromJson(text, Map.class);
        Map<String, Object> params = new HashMap<>(query);
        params.putAll(body);
        Object answer;
        synchronized (LOCK) {
            answer = answer(params, body, query);
        }
        StandInServer.send(exchange, 200, GSON.toJson(answer));
    }

    private Object answer(Map<String, Object> p, Map<String, Object> body, Map<String, String> query) {
        Account session = SESSIONS.containsKey(query.get("sid")) ? ACCOUNTS.get(SESSIONS.get(query.get("sid"))) : null;
        switch (key) {
            case "PHONE_SEND_CODE":
                return sendCode(phoneKey(str(p, "phone")), "login");
            case "EMAIL_SEND_CODE":
                return sendCode(emailKey(str(p, "email")), "login");
            case "ACCOUNT_PHONE_LOGIN":
                return codeLogin(phoneKey(str(p, "phone")), p);
            case "ACCOUNT_EMAIL_LOGIN":
                return codeLogin(emailKey(str(p, "email")), p);
            case "USER_VISITOR_LOGIN": {
                Account account = create();
                account.visitor = 1;
                return login(account, true);
            }
            case "ACCOUNT_THIRDPART_LOGIN":
                return keyLogin(thirdKey(p));
            case "ACCOUNT_PHONE_JIGUANG_CLICK_LOGIN":
                // The carrier's one-click token stands for the phone number it confirmed.
                return keyLogin(phoneKey(str(p, "login_token")));
            case "ACCOUNT_PHONE_ONE_CLICK_LOGIN":
                return keyLogin(phoneKey(str(p, "access_token")));
            case "ACCOUNT_SESSION_CHECK": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("sid", query.get("sid"));
                data.put("valid", session != null && String.valueOf(session.uid).equals(query.get("uid")));
                return ok(data);
            }
            case "ACCOUNT_STATUS_CHECK": {
                Account account = find(accountKey(p));
                String target = str(p, "target_type");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("check_type", account != null
                        && ("register".equals(target) || "password".equals(target) && account.password != null));
                return ok(data);
            }
            case "ACCOUNT_PASSWORD_LOGIN":
                return passwordLogin(p);
            case "ACCOUNT_PASSWORD_SET_SEND_CODE":
                return find(accountKey(p)) == null ? error(1005, "账号不存在") : sendCode(accountKey(p), "password");
            case "ACCOUNT_PASSWORD_SET_CHECK_CODE": {
                Object failed = checkCode(accountKey(p), p, "password");
                if (failed != null) {
                    return failed;
                }
                String token = UUID.randomUUID().toString();
                SET_PASSWORD_TOKENS.put(token, accountKey(p));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("token", token);
                return ok(data);
            }
            case "ACCOUNT_PASSWORD_SET": {
                Account account = find(accountKey(p));
                if (account == null || !accountKey(p).equals(SET_PASSWORD_TOKENS.get(str(p, "token")))) {
                    return error(1008, "账号凭证无效");
                }
                account.password = str(p, "password");
                account.wrongPasswords = 0;
                return ok(new LinkedHashMap<>());
            }
            default:
                break;
        }
        if (session == null) {
            return error(604, "session 已失效");
        }
        switch (key) {
            case "USERCETER_SESSION_LOGOUT":
                SESSIONS.remove(query.get("sid"));
                return ok(new LinkedHashMap<>());
            case "ACCOUNT_LOGOFF":
                ACCOUNTS.remove(session.uid);
                SESSIONS.values().removeIf(uid -> uid == session.uid);
                return ok(new LinkedHashMap<>());
            case "USER_PROFILE_GET": {
                Account account = ACCOUNTS.get(num(p, "id"));
                return account == null ? error(1005, "账号不存在") : ok(user(account, null));
            }
            case "USER_PROFILE_UPDATE":
                session.profile = new LinkedHashMap<>(body);
                return ok(new LinkedHashMap<>());
            case "USER_PROFILE_UPDATE_V2":
                session.profile.putAll(body);
                return ok(user(session, null));
            case "BIND_SEND_CODE":
                return boundElsewhere(phoneKey(str(p, "phone")), session) ? error(1006, "手机号已绑定其他账号")
                        : sendCode(phoneKey(str(p, "phone")), "bind");
            case "BIND_CHECK_CODE":
            case "REBIND_CHECK_NEW_CODE": {
                Object failed = checkCode(phoneKey(str(p, "phone")), p, key.equals("BIND_CHECK_CODE") ? "bind" : "rebind_new");
                if (failed != null) {
                    return failed;
                }
                session.phone = str(p, "phone");
                return ok(bindInfo(session));
            }
            case "ACCOUNT_THIRD_BIND": {
                Account owner = find(thirdKey(p));
                if (owner != null && owner != session) {
                    return error(1006, "第三方账号已绑定其他账号");
                }
                session.thirdParty = thirdKey(p);
                return ok(bindInfo(session));
            }
            case "REBIND_SEND_CUR_CODE":
                return session.phone == null || !session.phone.equals(str(p, "phone")) ? error(1006, "不是当前绑定的手机号")
                        : sendCode(phoneKey(str(p, "phone")), "rebind_cur");
            case "REBIND_CHECK_CUR_CODE": {
                Object failed = checkCode(phoneKey(str(p, "phone")), p, "rebind_cur");
                if (failed != null) {
                    return failed;
                }
                // Named after the checked phone; it only opens the new-phone step for the user who checked it.
                String seq = "rebind-" + str(p, "phone");
                REBIND_SEQS.put(seq, session.uid);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("seq_id", seq);
                return ok(data);
            }
            case "REBIND_SEND_NEW_CODE":
                if (!Long.valueOf(session.uid).equals(REBIND_SEQS.get(str(p, "seq_id")))) {
                    return error(1007, "请先校验原手机号");
                }
                return boundElsewhere(phoneKey(str(p, "phone")), session) ? error(1006, "手机号已绑定其他账号")
                        : sendCode(phoneKey(str(p, "phone")), "rebind_new");
            default:
                return error(404, "no such API: " + key);
        }
    }

    private static Map<String, Object> sendCode(String account, String purpose) {
        long now = System.currentTimeMillis();
        Deque<Long> times = CODE_TIMES.computeIfAbsent(account, k -> new ArrayDeque<>());
        while (!times.isEmpty() && now - times.peekFirst() > 60_000) {
            times.pollFirst();
        }
        if (times.size() >= 5) {
            return error(640, "请求过于频繁", new LinkedHashMap<>());
        }
        times.addLast(now);
        String id = UUID.randomUUID().toString();
        CODES.put(id, new CodeRequest(account, purpose));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("request_id", id);
        return ok(data);
    }

    /** Null when the code is the accepted one for a code sent to this account for that purpose. */
    private static Object checkCode(String account, Map<String, Object> p, String purpose) {
        String requestId = str(p, "request_id") != null ? str(p, "request_id") : str(p, "code_request_id");
        CodeRequest request = CODES.get(requestId);
        if (request == null || !request.account.equals(account) || !request.purpose.equals(purpose)
                || !acceptedCode().equals(str(p, "code"))) {
            return error(1003, "验证码错误");
        }
        CODES.remove(requestId);
        return null;
    }

    private Object codeLogin(String accountKey, Map<String, Object> p) {
        Object failed = checkCode(accountKey, p, "login");
        if (failed != null) {
            return failed;
        }
        Account account = find(accountKey);
        boolean created = account == null;
        if (created) {
            account = create();
            setKey(account, accountKey);
        }
        return login(account, created);
    }

    private Object keyLogin(String accountKey) {
        Account account = find(accountKey);
        boolean created = account == null;
        if (created) {
            account = create();
            setKey(account, accountKey);
        }
        return login(account, created);
    }

    @SuppressWarnings("unchecked")
    private Object passwordLogin(Map<String, Object> p) {
        Account account = find(accountKey(p));
        if (account == null || account.password == null) {
            return error(1005, "账号不存在或未设置密码");
        }
        if (account.wrongPasswords >= 5) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("uid", account.uid);
            data.put("sid", "");
            Map<String, Object> risk = new LinkedHashMap<>();
            risk.put("risk_type", "account");
            risk.put("risk_token", UUID.randomUUID().toString());
            data.put("risk_info", risk);
            return error(633, "账号存在风险", data);
        }
        boolean checked = false;
        Object checkInfo = p.get("check_info");
        if (checkInfo instanceof Map && ((Map<String, Object>) checkInfo).get("code_check") instanceof Map) {
            Map<String, Object> info = (Map<String, Object>) checkInfo;
            checked = accountKey(p).equals(RISK_TOKENS.get(str(info, "request_token")))
                    && checkCode(accountKey(p), (Map<String, Object>) info.get("code_check"), "login") == null;
            if (!checked) {
                return error(1003, "验证码错误");
            }
        }
        boolean right = account.password.equals(str(p, "password"));
        if (!right) {
            account.wrongPasswords++;
            if (account.wrongPasswords >= 5) {
                return passwordLogin(p);
            }
        }
        if (account.wrongPasswords >= 3 && !checked) {
            Map<String, Object> sent = sendCode(accountKey(p), "login");
            if (!Integer.valueOf(0).equals(sent.get("dm_error"))) {
                return sent;
            }
            Map<String, Object> code = (Map<String, Object>) sent.get("data");
            String token = UUID.randomUUID().toString();
            RISK_TOKENS.put(token, accountKey(p));
            Map<String, Object> data = new LinkedHashMap<>(code);
            data.put("request_token", token);
            return error(645, "需要验证码校验", data);
        }
        if (!right) {
            return error(1004, "账号或密码错误");
        }
        account.wrongPasswords = 0;
        return login(account, false);
    }

    private static Object login(Account account, boolean created) {
        SESSIONS.values().removeIf(uid -> uid == account.uid);
        String sid = UUID.randomUUID().toString();
        SESSIONS.put(sid, account.uid);
        Map<String, Object> data = user(account, sid);
        data.put("token", UUID.randomUUID().toString());
        data.put("first_regist", created);
        data.put("first_active", created);
        return ok(data);
    }

    private static Map<String, Object> user(Account account, String sid) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", account.uid);
        if (sid != null) {
            data.put("sid", sid);
        }
        data.put("visitor", account.visitor);
        data.put("profile", account.profile);
        data.putAll(bindInfo(account));
        return data;
    }

    private static Map<String, Object> bindInfo(Account account) {
        List<Map<String, Object>> binds = new ArrayList<>();
        if (account.phone != null) {
            binds.add(bind("phone", account.uid, account.phone));
        }
        if (account.email != null) {
            binds.add(bind("email", account.uid, account.email));
        }
        if (account.thirdParty != null) {
            String[] plat = account.thirdParty.split(":", 2);
            binds.add(bind(plat[0], account.uid, plat[1]));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bind_info", binds);
        return data;
    }

    private static Map<String, Object> bind(String plat, long uid, String unionid) {
        Map<String, Object> bind = new LinkedHashMap<>();
        bind.put("plat", plat);
        bind.put("uid", uid);
        bind.put("unionid", unionid);
        return bind;
    }

    private static Account create() {
        Account account = new Account();
        account.uid = NEXT_UID.getAndIncrement();
        ACCOUNTS.put(account.uid, account);
        return account;
    }

    private static boolean boundElsewhere(String phoneKey, Account session) {
        Account owner = find(phoneKey);
        return owner != null && owner != session;
    }

    /** Accounts are found by "phone:+86...", "email:a@b" or "<plat>:<openid>". */
    private static Account find(String accountKey) {
        for (Account account : ACCOUNTS.values()) {
            if (accountKey.equals(phoneKey(account.phone)) || accountKey.equals(emailKey(account.email))
                    || accountKey.equals(account.thirdParty)) {
                return account;
            }
        }
        return null;
    }

    private static void setKey(Account account, String accountKey) {
        String value = accountKey.substring(accountKey.indexOf(':') + 1);
        if (accountKey.startsWith("phone:")) {
            account.phone = value;
        } else if (accountKey.startsWith("email:")) {
            account.email = value;
        } else {
            account.thirdParty = accountKey;
        }
    }

    /**
     * "<plat>:<openid>". Given only a code (WeChat's login), the platform's server would exchange it for the user's
     * openid at this app; here the openid is derived from the app id and the code, so each code is one user.
     */
    private static String thirdKey(Map<String, Object> p) {
        String openid = str(p, "openid") != null ? str(p, "openid") : "o" + UUID.nameUUIDFromBytes(
                (str(p, "app_id") + ":" + str(p, "code")).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 27);
        return str(p, "plat") + ":" + openid;
    }

    private static String accountKey(Map<String, Object> p) {
        return "email".equals(str(p, "type")) ? emailKey(str(p, "account")) : phoneKey(str(p, "account"));
    }

    private static String phoneKey(String phone) {
        return "phone:" + phone;
    }

    private static String emailKey(String email) {
        return "email:" + email;
    }

    private static String str(Map<String, Object> p, String name) {
        Object value = p.get(name);
        return value == null ? null : String.valueOf(value);
    }

    private static long num(Map<String, Object> p, String name) {
        Object value = p.get(name);
        return value instanceof Number ? ((Number) value).longValue() : value == null ? 0 : Long.parseLong(value.toString());
    }

    private static Map<String, Object> ok(Object data) {
        return StandInServer.envelope(0, "", data);
    }

    private static Map<String, Object> error(int code, String message) {
        return error(code, message, null);
    }

    private static Map<String, Object> error(int code, String message, Object data) {
        return StandInServer.envelope(code, message, data);
    }
}
