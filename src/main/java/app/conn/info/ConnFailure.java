/*
 * Holds a failed connection's address, time, message, code and cause.
 */
package app.conn.info;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public class ConnFailure {
    public ConnSocketAddress address;
    public long time;
    public String message;
    public int code;
    public Throwable cause;
}
