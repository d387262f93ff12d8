/*
 * Appends query parameters to a URL through the okhttp HttpUrl builder. It returns null when the
 * URL is empty or unparsable, and the original string when the map has no keys.
 */
package radar.net.util;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;

/**
 * URL拼接
 */
public class RadarUrlHelper {
    /**
     * @param url     原先的url
     * @param queries 新的query参数
     * @return 添加query参数后新的url
     */
    public static String appendQuery(String url, Map<String, String> queries) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpUrl u = HttpUrl.parse(url);
        if (u == null) {
            return null;
        }

        Set<String> queryNames = queries.keySet();
        if (queryNames.isEmpty()) {
            return url;
        }

        HttpUrl.Builder builder = u.newBuilder();
        // Parameters with empty keys are skipped, and null values are sent as empty strings.
        for (String key : queryNames) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            String value = queries.get(key);
            // URLEncoder writes spaces as +, so the replace turns them into %20 before the
            // already-encoded pair is added.
            try {
                // Keys and values are percent-encoded as UTF-8 before they reach the builder.
                builder.addEncodedQueryParameter(URLEncoder.encode(key, "UTF-8").replace("+", "%20"),
                        URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                String template = "Query参数某字段存在无法编码的问题, 已丢弃该参数: key=%s, value=%s, exception=%s";
                String message = String.format(template, key, value, e.getCause());
                IKLog.e("RadarUrlHelper", message, new Object[0]);
            }
        }
        // The result is okhttp's rebuilt URL text, not the input string with text appended.
        return builder.toString();
    }
}
