/*
 * Holds the receivers for decoded values and gives each value to every receiver through dispatch.
 * The copy-on-write set gives each dispatch a snapshot, stores a receiver once however often it is
 * added, and may hold null, which dispatch skips.
 */
package app.net.channel.core.listener;

import app.net.channel.core.receiver.Receiver;

import java.util.concurrent.CopyOnWriteArraySet;

public class ListenerSet<T> {

    public final CopyOnWriteArraySet<Receiver<T>> listeners = new CopyOnWriteArraySet<>();

    public void addListener(Receiver<T> t) {
        this.listeners.add(t);
    }

    public void removeListener(Receiver<T> t) {
        this.listeners.remove(t);
    }

    public void clear() {
        this.listeners.clear();
    }

    public void dispatch(T t) {
        for (Receiver<T> listener : listeners) {
            if (listener == null) continue;
            listener.receive(t);
        }
    }
}
