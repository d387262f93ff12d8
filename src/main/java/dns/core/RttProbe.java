package dns.core;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Measures an IP by the time a TCP connection to its HTTPS port takes.
 */
public final class RttProbe {
    public static final int PORT = 443;
    public static final int TIMEOUT_MS = 1000;

    private RttProbe() {
    }

    /** The connect time in ms, at least 1; -1 when no connection is made within the timeout. */
    public static int measure(String ip) {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, PORT), TIMEOUT_MS);
            return (int) Math.max(1, (System.nanoTime() - start + 999_999) / 1_000_000);
        } catch (Exception e) {
            return -1;
        }
    }
}
