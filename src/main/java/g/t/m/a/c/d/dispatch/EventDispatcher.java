/*
 * Delivers packets to registered listeners asynchronously. dispatch queues one task per packet on
 * a private single-thread executor, and that task walks the current listener set, logging and
 * skipping any listener that throws a RuntimeException.
 */
package g.t.m.a.c.d.dispatch;

import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class EventDispatcher {

    public final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    // Listeners are notified on the single background thread, in submission order.
    public void dispatch(InKeConnPacket e) {
        try {
            // The set is read when the task runs, not when dispatch is called. A listener added in
            // between still receives the packet, and one removed or cleared by then does not.
            executor.submit(() -> ByteUtil.forEach(listeners, l -> {
                try {
                    l.onEvent(e);
                } catch (RuntimeException ex) {
                    Logger.warn("EventDispatcher", "listener failed to handle packet", ex);
                }
            }));
        } catch (RejectedExecutionException ex) {
            Logger.warn("EventDispatcher", "has shutdown, packet dropped");
        }
    }

    public void clear() {
        listeners.clear();
    }
}
