/*
 * ErrorListener that forwards each Throwable to every registered error listener and skips null
 * entries. Registrations live in a CopyOnWriteArraySet, so duplicates are ignored and adds during
 * a dispatch leave a running loop undisturbed.
 */
package app.tcp.listener;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ThrowableListenerGroup implements ErrorListener {
    public final CopyOnWriteArraySet<ErrorListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(ErrorListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onError(Throwable throwable) {
        for (ErrorListener listener : listeners) {
            if (listener != null) {
                listener.onError(throwable);
            }
        }
    }
}
