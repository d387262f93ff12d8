/*
 * Pairs a type's success with that type's failed attempts; notifySuccessWithFailures fills in
 * these public fields directly.
 */
package app.conn.strategy.parallel.event;

import java.util.List;

public class ConnectSuccessWithFailures {
    public String type;
    public ConnectSuccess success;
    public List<ConnectFail> fails;
}
