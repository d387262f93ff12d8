/*
 * Adds nothing to the base class; it equals any address with the same ip and port.
 */
package com.wellara.luban.comm.conn.core.addr;

public class ConnSocketAddressV6 extends ConnSocketAddress {
    public ConnSocketAddressV6(String ip, int port, long createTime) {
        super(ip, port, createTime);
    }
}
