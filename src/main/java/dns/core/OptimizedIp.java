/*
 * Pairs a chosen IP with the round-trip time that won it the choice.
 */
package dns.core;

public class OptimizedIp {

    public final String ip;
    public final long rtt;

    public OptimizedIp(String ip, long rtt) {
        this.ip = ip;
        this.rtt = rtt;
    }
}
