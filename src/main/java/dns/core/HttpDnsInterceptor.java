package dns.core;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request for a host that DnsCache holds a pick for to that IP, with the host kept in the Host header. With
 * both picks, IPv4 goes first unless IPv6 is set first and Ipv6Tuning accepts its round trip.
 */
public class HttpDnsInterceptor implements Interceptor {
    private static volatile boolean ipv6First;

    public static void setIpv6First(boolean first) {
        ipv6First = first;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        OptimizedIp v4 = DnsCache.getInstance().getIpv4Cache().get(url.host());
        OptimizedIp v6 = DnsCache.getInstance().getIpv6Cache().get(url.host());
        OptimizedIp pick = v6 != null && (v4 == null || ipv6First && Ipv6Tuning.accepts(v6.rtt, v4.rtt)) ? v6 : v4;
        if (pick == null) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder()
                .url(url.newBuilder().host(pick.ip).build())
                .header("Host", url.port() == HttpUrl.defaultPort(url.scheme()) ? url.host() : url.host() + ":" + url.port())
                .build());
    }
}
