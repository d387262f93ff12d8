/*
 * Groups static helpers for the connection code: clock reads, null-tolerant loops over collections
 * and JSON, UTF-8 conversion, MD5 hex digests, random strings, future cancelling, quiet closing
 * and a network check. The methods share no state apart from the one SecureRandom that
 * randomString uses.
 */
package app.sdk.link.client.conn.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import app.sdk.link.client.conn.core.constants.ResultCodes;
import packet.InKeConnPacket;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small helpers of the connection code: time, bytes, collections, futures.
 */
public final class ByteUtil {
    /**
     * One generator shared by every randomString call.
     */
    private static final SecureRandom random = new SecureRandom();
    /**
     * 62 characters: lowercase letters, uppercase letters and digits.
     */
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * now, nowMillis and currentTimeMillis all return wall-clock milliseconds, which can jump when
     * the system clock is changed.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static <T> void forEach(Iterable<T> items, Consumer<T> action) {
        // A null iterable is treated as empty, and the action is not called.
        if (items == null) {
            return;
        }
        for (T item : items) {
            action.accept(item);
        }
    }

    /** Each JSON object of a JSON array, or of the values of a JSON object. */
    public static void forEachObject(JSONObject json, Consumer<JSONObject> action) {
        if (json == null) {
            return;
        }
        // Only the top-level values are visited, in the order keys() gives; this method does not
        // descend into nested objects.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            Object value = json.opt(keys.next());
            if (value instanceof JSONObject) {
                action.accept((JSONObject) value);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for array items that are not objects, so strings,
                    // numbers and nested arrays are skipped.
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        action.accept(item);
                    }
                }
            }
        }
    }

    public static <T> void ifNotNull(T value, Consumer<T> action) {
        if (value != null) {
            action.accept(value);
        }
    }

    public static boolean isSuccess(InKeConnPacket packet) {
        // A null packet counts as a failure. Otherwise the rescode must equal SUCCESS (0), so a
        // code such as RELOAD (113) is not a success.
        return packet != null && ResultCodes.SUCCESS.equals(packet.rescode);
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static String bytesToString(byte[] bytes) {
        // Null becomes an empty string, and stringToBytes maps null to an empty array, so neither
        // conversion returns null.
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] stringToBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String text) {
        return stringToBytes(text);
    }

    /** The md5 of the text, hex. */
    public static String digest(String text) {
        try {
            // Null text is hashed as empty input, because stringToBytes turns it into an empty
            // array.
            byte[] hash = MessageDigest.getInstance("MD5").digest(stringToBytes(text));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // The mask makes the byte unsigned before formatting, so -1 prints as "ff". Each
                // byte gives two lowercase hex digits, 32 in all for MD5's 16 bytes.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as MD5 being unavailable, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String randomString(int length) {
        // A negative length makes the StringBuilder constructor throw, and zero returns an empty
        // string. Each character is drawn on its own from the 62-character alphabet.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    public static String toClientId(long uid) {
        return String.valueOf(uid);
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void cancel(Future<?> future) {
        if (future != null && !future.isDone()) {
            // cancel(false) lets a task that is already running finish without an interrupt; null
            // and finished futures are left alone.
            future.cancel(false);
        }
    }

    public static void cancelFuture(Future<?> future) {
        cancel(future);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Any exception from close is swallowed, so callers get no signal that closing failed.
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Returns false when the service is missing or there is no active network. A connected
        // network is not checked for internet reachability.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

}
