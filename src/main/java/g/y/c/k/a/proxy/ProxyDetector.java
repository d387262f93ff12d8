/*
 * Reports which JVM proxy system properties are set. A proxy counts as set when its host property
 * is non-empty and its port property parses to a value other than -1.
 */
package g.y.c.k.a.proxy;

import android.text.TextUtils;

import java.util.LinkedList;

public class ProxyDetector {
    /**
     * 指定的 host-port 属性键提供的网络代理是否可用
     * @param hostKey System.getProperty(hostKey) // 代理主机名称
     * @param portKey System.getProperty(portKey) // 代理主机端口
     * @return host 与 port 均不为空，且 port 不为 -1
     */
    public static boolean hasProxyProperty(String hostKey, String portKey) {
        // Empty property names are a caller error and throw. Bad property values only yield false.
        if (TextUtils.isEmpty(hostKey) || TextUtils.isEmpty(portKey)) {
            throw new IllegalArgumentException("参数不允许出现空值");
        }
        boolean result = false;
        try {
            String host = System.getProperty(hostKey);
            String port = System.getProperty(portKey);
            // An unset port is treated as -1, so a host without a port counts as no proxy.
            if (port == null) {
                port = "-1";
            }
            // A non-numeric port makes parseInt throw, and the catch below leaves result false.
            result = !TextUtils.isEmpty(host) && Integer.parseInt(port) != -1;

        } catch (Exception exception) {
        }
        return result;
    }

    /**
     * FTP 代理是否可用
     * @return FTP 代理是否可用
     */
    public static boolean isFtpProxySet() {
        return hasProxyProperty("ftp.proxyHost", "ftp.proxyPort");
    }

    /**
     * HTTP 代理是否可用
     * @return HTTP 代理是否可用
     */
    public static boolean isHttpProxySet() {
        return hasProxyProperty("http.proxyHost", "http.proxyPort");
    }

    /**
     * HTTPS 代理是否可用
     * @return HTTPS 代理是否可用
     */
    public static boolean isHttpsProxySet() {
        return hasProxyProperty("https.proxyHost", "https.proxyPort");
    }

    /**
     * Socket 代理是否可用
     * @return Socket 代理是否可用
     */
    public static boolean isSocksProxySet() {
        return hasProxyProperty("socksProxyHost", "socksProxyPort");
    }

    public static String describeProxies() {
        LinkedList<String> proxies = new LinkedList<>();
        if (isFtpProxySet())
            proxies.add("ftp");
        if (isHttpProxySet())
            proxies.add("http");
        if (isHttpsProxySet())
            proxies.add("https");
        if (isSocksProxySet())
            proxies.add("socket");
        // For example, HTTP and SOCKS set gives http;socket, and nothing set gives an empty
        // string.
        return proxies.isEmpty() ? "" : TextUtils.join(";", proxies);
    }
}
