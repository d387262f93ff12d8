/*
 * Forwards each lifecycle callback (onStart, onStop, onPause, onResume, onDestroy) to every
 * registered LifecycleListener, in registration order. The dispatcher is itself a
 * LifecycleListener, so callers can reach it through getInstance and notify the whole set with one
 * call.
 */
package user.listener;

import app.sdk.core.user.listener.LifecycleListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class ListenerDispatcher implements LifecycleListener {
    public static volatile ListenerDispatcher instance;

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check inside it stops two racing threads from each creating a dispatcher.
     */
    public static ListenerDispatcher getInstance() {
        if (instance == null) {
            synchronized (ListenerDispatcher.class) {
                if (instance == null) {
                    instance = new ListenerDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Insertion-ordered set: listeners are called in the order they were first added, and adding
     * the same listener again keeps a single entry.
     */
    public LinkedHashSet<LifecycleListener> listeners;

    public ListenerDispatcher() {
        listeners = new LinkedHashSet<>();
    }

    @Override
    public void onStart() {
        // Loops over a copy, so a listener that adds or removes listeners inside its callback does
        // not disturb the loop. The null check skips a null that addListener put into the set,
        // which a LinkedHashSet accepts.
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @Override
    public void onStop() {
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    @Override
    public void onPause() {
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                listener.onResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                listener.onDestroy();
            }
        }
    }

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }
}
