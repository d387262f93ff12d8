package dns.core;

/**
 * Told each probe of a pass over the config's IPs (rtt in ms, -1 when the IP failed), then the pass's end.
 */
public interface PingListener {
    void onPingResult(String host, String ip, int rtt);

    void onPingFinished();
}
