/*
 * String helpers that derive the service-info endpoint, cache names and base-URL validity from a
 * base URL.
 */
package app.serviceinfo;

import android.net.Uri;
import android.text.TextUtils;

/**
 * generate service Api url.
 * compute key to map. etc
 */
public class UrlUtils {

    /**
     * 把基础的网址转化为service-info的请求网址.
     */
    public static String toServiceInfoUrl(String baseUrl) {
        return baseUrl.endsWith("/")
                ? baseUrl + "api/v2/base/serviceinfo/info"
                : baseUrl + "/api/v2/base/serviceinfo/info";
    }

    /**
     * Dots in the host become underscores. A URL without a host gives an empty name.
     */
    public static String toCacheFileName(String baseUrl) {
        String host = Uri.parse(baseUrl).getHost();
        return host != null ? (host.replace(".", "_") + ".json") : "";
    }

    public static String toCacheKey(String baseUrl) {
        String host = Uri.parse(baseUrl).getHost();
        host = host != null ? host.replace(".", "_") : null;
        return "service_info_cache_" + (host == null ? "" : host);
    }

    /**
     * Accepts only a URL with a host and an empty path, so even a single trailing slash makes it
     * invalid.
     */
    public static boolean isValidBaseUrl(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) return false;

        Uri uri = Uri.parse(baseUrl);
        String host = uri.getHost();
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            return false;
        }

        return !TextUtils.isEmpty(host);
    }

    /**
     * text1 must not be null.
     */
    public static boolean equalsText(String text1, String text2) {
        return text1.equals(text2);
    }

}
