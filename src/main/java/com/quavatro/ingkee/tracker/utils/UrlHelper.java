/*
 * Builds request URLs by appending query parameters from maps, with values URL-encoded as UTF-8. A
 * parameter that fails to encode is logged through TrackerLogger and dropped. makeUrl works by
 * string concatenation and throws on an empty URL, while makeUrlSafely parses with OkHttp's
 * HttpUrl and returns null for an empty or unparseable URL.
 */
package com.quavatro.ingkee.tracker.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;

public class UrlHelper {

    @Deprecated
    public static @SafeVarargs
    String makeUrl(String requestUrl, Map<String, String>... queryMaps) {
        if (TextUtils.isEmpty(requestUrl)) {
            throw new IllegalAccessError("URL为空");
        }

        StringBuilder buffUrl = new StringBuilder();

        Uri uri = Uri.parse(requestUrl);
        if (uri.getQueryParameterNames().size() != 0) {
            buffUrl.append(requestUrl).append("&");
        } else {
            buffUrl.append(requestUrl);
            if (requestUrl.charAt(requestUrl.length() - 1) != '?') {
                buffUrl.append("?");
            }
        }

        if (null == queryMaps || queryMaps.length < 1) {
            return buffUrl.toString();
        }

        for (Map<String, String> hashMap : queryMaps) {
            if (null == hashMap || hashMap.size() <= 0) {
                continue;
            }

            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (null == value || null == key) {
                    continue;
                }

                try {
                    // Adds a separator only when the buffer doesn't already end in '?' or '&', so
                    // the first parameter follows the separator added above directly.
                    if (buffUrl.charAt(buffUrl.length() - 1) != '?' && buffUrl.charAt(buffUrl.length() - 1) != '&') {
                        buffUrl.append("&");
                    }
                    buffUrl.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    TrackerLogger.e(String.format("Query参数某字段存在无法编码的问题, 已丢弃该参数: key=%s, value=%s, exception=%s", key, value, e.getCause()));
                }
            }
        }

        return buffUrl.toString();
    }

    /**
     * Returns null when url is empty or HttpUrl.parse gives null. queryMaps must not be null. Parameters
     * are added in the map's iteration order.
     */
    public static String makeUrlSafely(final String url, final Map<String, String> queryMaps) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }

        // An empty map returns the input string as given, not HttpUrl's normalized form of it.
        if (queryMaps.isEmpty()) {
            return url;
        }

        HttpUrl.Builder builder = httpUrl.newBuilder();
        Set<String> keys = queryMaps.keySet();
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value = queryMaps.get(key);
            try {
                // The value is encoded with URLEncoder, so a space becomes '+', and is then added
                // as already encoded, so its percent escapes are not escaped a second time. A null
                // value becomes empty, giving "key=", and empty keys are skipped above.
                builder.addEncodedQueryParameter(key, URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                TrackerLogger.e(String.format("Query参数某字段存在无法编码的问题, 已丢弃该参数: key=%s, value=%s, exception=%s", key, value, e.getCause()));
            }
        }

        return builder.toString();
    }

}
