/*
 * One static method whose empty body leaves the given StateListener untouched.
 */
package g.t.m.a.c.d.b0.state;

import app.sdk.net.lib.conn.client.channel.ConnChannel;

public final class StateListeners {

    public static void notifyStateListener(final StateRegistry.StateListener listener, final ConnChannel channel) {
    }
}
