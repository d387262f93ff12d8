/*
 * Fans connection notices out to a set of ChannelEventListener objects: each notify or fire method
 * walks the set and calls the matching callback on each listener. The set is copy-on-write, so
 * each walk works on a snapshot. A listener may therefore add or remove listeners during a
 * callback without breaking the loop, and the change takes effect from the next notice.
 */
package app.net.channel.core.event;

import app.conn.info.AddrRecord;
import app.conn.info.ConnFailure;
import app.conn.info.ConnRecord;

import java.util.concurrent.CopyOnWriteArraySet;

public class ChannelListeners {

    /**
     * Set semantics: adding the same listener twice keeps a single entry, so it is notified once
     * per notice, in order of first insertion.
     */
    public final CopyOnWriteArraySet<ChannelEventListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(ChannelEventListener t) {
        this.listeners.add(t);
    }

    public void removeListener(ChannelEventListener t) {
        this.listeners.remove(t);
    }

    public void clear() {
        this.listeners.clear();
    }

    public void fireUserEvent(Object info) {
        // An exception thrown by one listener propagates out of this loop, and the remaining
        // listeners are not called.
        for (ChannelEventListener listener : this.listeners) {
            // The set accepts null, so a null added through addListener is skipped here rather
            // than causing a NullPointerException.
            if (listener == null) continue;
            listener.onUserEvent(info);
        }
    }

    public void notifyStateChange(AddrRecord record) {
        for (ChannelEventListener listener : this.listeners) {
            if (listener == null) continue;
            listener.onStateChange(record);
        }
    }

    public void notifyEvent(ConnRecord record) {
        for (ChannelEventListener listener : this.listeners) {
            if (listener == null) continue;
            listener.onEvent(record);
        }
    }

    public void notifyBroken(ConnFailure record) {
        for (ChannelEventListener listener : this.listeners) {
            if (listener == null) continue;
            listener.onChannelBroken(record);
        }
    }
}
