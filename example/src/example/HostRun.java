/*
 * Plays a scripted session against the app: it reads a JSON array of step objects from the file
 * named by the "calls" system property, boots Host, and runs the steps in order, printing each
 * plugin message as "! channel name json", each reply as "< channel.method kind ..." and each
 * server answer as "> server ...". A step's kind is chosen by the first of its keys matched: wait,
 * fix, permissionDialog, intent, wechatInstalled, answerLater, server; anything else is a method
 * call that blocks until answered or the timeout.
 */
package example;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Boots the app under Robolectric and plays the calls file named by the system property "calls". */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    /**
     * LONG_OR_DOUBLE parses 3 as Long and 2.5 as Double, which toDart then narrows for the Dart
     * codec; serializeNulls keeps null fields in printed JSON.
     */
    static final Gson JSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /**
     * Per blocking call; a later answer is never printed, and the call shows as "no reply".
     */
    private static final long CALL_TIMEOUT_MS = 15000;

    private final PrintStream out = System.out;
    private final List<String> unanswered = new ArrayList<>();

    @Test
    public void play() throws Exception {
        List<Map<String, Object>> steps;
        try (Reader reader = new FileReader(System.getProperty("calls"))) {
            steps = JSON.fromJson(reader, new TypeToken<List<Map<String, Object>>>() { }.getType());
        }
        Host host = Host.start();
        // Set before the first step so every message a plugin sends is printed as it arrives,
        // between the replies.
        host.onEvent(event -> out.println("! " + event.channel + " " + event.name + " " + JSON.toJson(event.value)));
        for (Map<String, Object> step : steps) {
            if (step.containsKey("wait")) {
                // Gson gives Long or Double, hence Number; longValue cuts 2.5 to 2.
                host.idle(((Number) step.get("wait")).longValue());
            } else if (step.containsKey("fix")) {
                Map<String, Object> fix = asMap(step.get("fix"));
                host.nextFix((String) fix.get("provider"), ((Number) fix.get("latitude")).doubleValue(),
                        ((Number) fix.get("longitude")).doubleValue(), ((Number) fix.get("after")).longValue());
            } else if (step.containsKey("permissionDialog")) {
                // Any value other than the text "allow" denies.
                host.answerPermissionDialogs("allow".equals(step.get("permissionDialog")));
            } else if (step.containsKey("intent")) {
                host.deliver(toIntent(asMap(step.get("intent"))));
            } else if (step.containsKey("wechatInstalled")) {
                // Only a JSON true installs; false or any other value removes the package.
                host.installWechat(Boolean.TRUE.equals(step.get("wechatInstalled")));
            } else if (Boolean.TRUE.equals(step.get("answerLater"))) {
                // Answered after a later step (another app's answer): the answer is printed when it comes.
                String name = step.get("channel") + "." + step.get("method");
                host.call((String) step.get("channel"), (String) step.get("method"), toDart(step.get("args")),
                        reply -> out.println("< " + name + " " + reply.kind + ("error".equals(reply.kind)
                                ? " " + reply.code + " " + reply.message : "") + " " + JSON.toJson(reply.value)));
                // Gives the call a tick of the main looper to get going before the next step.
                host.idle(10);
            } else if (step.containsKey("server")) {
                out.println("> server " + JSON.toJson(step.get("server")) + " " + askServer(asMap(step.get("server"))));
            } else {
                String name = step.get("channel") + "." + step.get("method");
                // Default step: channel, method and args, with args narrowed by toDart as the Dart
                // codec would send them.
                Host.Reply reply = host.callAndWait((String) step.get("channel"), (String) step.get("method"),
                        toDart(step.get("args")), CALL_TIMEOUT_MS);
                if (reply == null) {
                    unanswered.add(name);
                    out.println("< " + name + " no reply");
                } else if ("success".equals(reply.kind)) {
                    out.println("< " + name + " success " + JSON.toJson(reply.value));
                } else if ("error".equals(reply.kind)) {
                    out.println("< " + name + " error " + reply.code + " " + reply.message + " " + JSON.toJson(reply.value));
                } else {
                    out.println("< " + name + " notImplemented");
                }
            }
        }
        // Lets messages posted by the last step reach the listener before the test ends.
        host.idle(10);
    }

    /** {"conn": "close"} and the like: asks the long-connection stand-in to act (GET /standin/conn?conn=close); a value
     *  that is not text (e.g. a push's JSON object) goes as its JSON. */
    static String askServer(Map<String, Object> request) throws java.io.IOException {
        // Builds the query from the map in its order, e.g. {"conn":"close"} gives ?conn=close and
        // {"push":{"a":1}} gives ?push=%7B%22a%22%3A1%7D; an empty map sends no query.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : request.entrySet()) {
            Object value = entry.getValue() instanceof String ? entry.getValue() : JSON.toJson(entry.getValue());
            query.append(query.length() == 0 ? "?" : "&").append(entry.getKey()).append('=')
                    .append(java.net.URLEncoder.encode(String.valueOf(value), java.nio.charset.StandardCharsets.UTF_8));
        }
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL(standin.StandInServer.BASE_URL + "/standin/conn" + query).openConnection();
        // An HTTP status of 400 or more makes getInputStream throw IOException, which ends the
        // run.
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    /** JSON numbers arrive in Dart's codec as Integer when they fit, else Long or Double. */
    static Object toDart(Object value) {
        // Narrows a Long that fits an int: 5L becomes Integer 5, 3000000000L stays Long; Doubles,
        // text, booleans and null pass unchanged, and lists and maps are rebuilt with their values
        // converted but keys kept.
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(toDart(item));
            }
            return list;
        } else if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(entry.getKey(), toDart(entry.getValue()));
            }
            return map;
        }
        return value;
    }

    /** {"action", "data", "component", "extras": {...}} as an Intent; an extra {"bytes": text} is that text's bytes. */
    static Intent toIntent(Map<String, Object> spec) {
        Intent intent = new Intent((String) spec.get("action"));
        if (spec.get("data") != null) {
            intent.setData(Uri.parse((String) spec.get("data")));
        }
        if (spec.get("component") != null) {
            // Expects "package/class" form; text without a slash yields null, which leaves no
            // component set.
            intent.setComponent(ComponentName.unflattenFromString((String) spec.get("component")));
        }
        if (spec.get("extras") != null) {
            for (Map.Entry<String, Object> extra : asMap(spec.get("extras")).entrySet()) {
                // Narrowed first, so 7 becomes an int extra and 3000000000 a long extra; the
                // Integer test must come before Long.
                Object value = toDart(extra.getValue());
                if (value instanceof Integer) {
                    intent.putExtra(extra.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(extra.getKey(), (Long) value);
                } else if (value instanceof Double) {
                    intent.putExtra(extra.getKey(), (Double) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(extra.getKey(), (Boolean) value);
                } else if (value instanceof Map && ((Map<?, ?>) value).containsKey("bytes")) {
                    intent.putExtra(extra.getKey(), ((String) ((Map<?, ?>) value).get("bytes")).getBytes(StandardCharsets.UTF_8));
                } else {
                    intent.putExtra(extra.getKey(), String.valueOf(value));
                }
            }
        }
        return intent;
    }
}
