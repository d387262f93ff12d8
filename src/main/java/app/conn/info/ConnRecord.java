/*
 * Holds a connection's address, token, time, message and code.
 */
package app.conn.info;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public class ConnRecord {
    public ConnSocketAddress address;
    public String token;
    public long time;
    public String message;
    public int code;
}
