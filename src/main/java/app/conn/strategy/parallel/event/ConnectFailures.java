/*
 * A batch of failed attempts for the connection; the strategy fills it with the fails of one type.
 */
package app.conn.strategy.parallel.event;

import java.util.List;

public class ConnectFailures {
    public List<ConnectFail> fails;
}
