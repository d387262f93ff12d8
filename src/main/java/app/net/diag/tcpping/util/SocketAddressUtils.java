package app.net.diag.tcpping.util;

import java.net.InetSocketAddress;

/**
 * "host:port" (an IPv6 host in brackets, "[::1]:1301") as an unresolved socket address.
 */
public final class SocketAddressUtils {
    private SocketAddressUtils() {
    }

    /** Null when there is no port after the last colon or it is not a number. */
    public static InetSocketAddress parseAddress(String address) {
        int colon = address == null ? -1 : address.lastIndexOf(':');
        if (colon <= 0) {
            return null;
        }
        String host = address.substring(0, colon);
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        try {
            int port = Integer.parseInt(address.substring(colon + 1));
            return port < 0 || port > 65535 ? null : InetSocketAddress.createUnresolved(host, port);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isValidAddress(InetSocketAddress address) {
        return address != null && !address.getHostString().isEmpty() && address.getPort() > 0;
    }
}
