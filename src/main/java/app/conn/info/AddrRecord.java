/*
 * Holds a connection address together with a time value.
 */
package app.conn.info;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public class AddrRecord {

    public ConnSocketAddress address;
    public long time;
}
