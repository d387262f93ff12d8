/*
 * A server address: ip, port and when it was created. Equality and hash use only ip and port, so
 * one address recorded at different times counts once in sets and maps.
 */
package com.wellara.luban.comm.conn.core.addr;

import java.util.Objects;

/**
 * One server address of a channel type; toString "ip:port:time" is how IpManager stores it.
 */
public class ConnSocketAddress {
    /**
     * Shared instance with empty ip, port 0 and time 0.
     */
    public static final ConnSocketAddress emptyAddress = new ConnSocketAddress("", 0, 0);

    public final String ip;
    public final int port;
    public final long createTime;

    public ConnSocketAddress(String ip, int port, long createTime) {
        this.ip = ip;
        this.port = port;
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConnSocketAddress)) {
            return false;
        }
        ConnSocketAddress that = (ConnSocketAddress) o;
        return port == that.port && Objects.equals(ip, that.ip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip, port);
    }

    @Override
    public String toString() {
        return ip + ":" + port + ":" + createTime;
    }
}
