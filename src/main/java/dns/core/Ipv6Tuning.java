package dns.core;

/**
 * How much slower than the host's IPv4 pick its IPv6 pick may be and still be preferred when IPv6 comes first: by a
 * leeway in ms or by a fraction of the IPv4 round trip (0.2 = 20 %).
 */
public final class Ipv6Tuning {
    private static volatile long leeway;
    private static volatile double leewayPercent;

    private Ipv6Tuning() {
    }

    public static void setLeeway(long leeway) {
        Ipv6Tuning.leeway = leeway;
    }

    public static void setLeewayPercent(double leewayPercent) {
        Ipv6Tuning.leewayPercent = leewayPercent;
    }

    public static boolean accepts(long ipv6Rtt, long ipv4Rtt) {
        return ipv6Rtt <= ipv4Rtt + leeway || ipv6Rtt <= ipv4Rtt * (1 + leewayPercent);
    }
}
