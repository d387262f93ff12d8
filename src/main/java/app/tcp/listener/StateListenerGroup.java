/*
 * Composite ConnStateListener that forwards every callback unchanged to each listener in its set,
 * in insertion order. The set is a CopyOnWriteArraySet, so adding, removing or clearing during a
 * dispatch is allowed. Each loop walks the array it saw when it started, and duplicates collapse
 * into one entry by equals. No callback catches exceptions. If one listener throws, the rest of
 * that dispatch is skipped and the exception goes to the caller.
 */
package app.tcp.listener;

import tcpping.protocol.TcpProtocol;

import java.util.concurrent.CopyOnWriteArraySet;

public final class StateListenerGroup implements ConnStateListener {
    /**
     * The set accepts one null entry, for example through addListener(null) or direct access to
     * this public field, which is why every loop checks for null.
     */
    public final CopyOnWriteArraySet<ConnStateListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(ConnStateListener listener) {
        // add returns false for a listener already present, and the result is ignored, so
        // registering twice has no effect.
        listeners.add(listener);
    }

    public void removeListener(ConnStateListener listener) {
        // Matches by equals. Removing a listener that is absent does nothing.
        listeners.remove(listener);
    }

    @Override
    public void onLoginStart() {
        // Every dispatch method follows this shape: walk the snapshot, skip null, and forward the
        // arguments as given.
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onLoginStart();
            }
        }
    }

    public void clearListeners() {
        // A loop already running still delivers its event to the cleared listeners, because it
        // holds the old array.
        listeners.clear();
    }

    @Override
    public void onHandshakeTimeout(long handshakeTime) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onHandshakeTimeout(handshakeTime);
            }
        }
    }

    @Override
    public void onLoginTimeout(long loginTime) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onLoginTimeout(loginTime);
            }
        }
    }

    @Override
    public void onUserEvent(Object userEvent) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onUserEvent(userEvent);
            }
        }
    }

    @Override
    public void onConnectStart(String host, int port) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onConnectStart(host, port);
            }
        }
    }

    @Override
    public void onConnectSuccess(String host, int port, long previousTime) {
        // previousTime is the interface's connectTime and is forwarded as is.
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onConnectSuccess(host, port, previousTime);
            }
        }
    }

    @Override
    public void onLoginCancel(long loginTime) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onLoginCancel(loginTime);
            }
        }
    }

    @Override
    public void onLoginFailed(long loginTime) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onLoginFailed(loginTime);
            }
        }
    }

    @Override
    public void onConnectCanceled(String reason, int port, long previousTime) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onConnectCanceled(reason, port, previousTime);
            }
        }
    }

    @Override
    public void onConnectFailed(Throwable cause, long previousTime) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onConnectFailed(cause, previousTime);
            }
        }
    }

    /**
     * The first argument, named loginTime here, fills the interface's handshakeTime slot and is
     * forwarded unchanged.
     */
    @Override
    public void onHandshakeCancel(long loginTime, long cost) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onHandshakeCancel(loginTime, cost);
            }
        }
    }

    @Override
    public void onConnectTimeout(Throwable cause, long previousTime) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onConnectTimeout(cause, previousTime);
            }
        }
    }

    @Override
    public void onChannelInactive() {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onChannelInactive();
            }
        }
    }

    @Override
    public void onChannelActive() {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onChannelActive();
            }
        }
    }

    @Override
    public void onLoginSuccess(long loginTime) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onLoginSuccess(loginTime);
            }
        }
    }

    @Override
    public void onHandshakeStart(long handshakeTime) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onHandshakeStart(handshakeTime);
            }
        }
    }

    @Override
    public void onHandshakeSuccess(long handshakeTime, long cost) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onHandshakeSuccess(handshakeTime, cost);
            }
        }
    }

    @Override
    public void onHandshakeFailed(long handshakeTime, long cost) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onHandshakeFailed(handshakeTime, cost);
            }
        }
    }

    /**
     * ConnEventHandler calls this for each frame before the message group, so a slow listener here
     * delays message delivery.
     */
    @Override
    public void onChannelRead(TcpProtocol msg) {
        for (ConnStateListener listener : listeners) {
            if (listener != null) {
                listener.onChannelRead(msg);
            }
        }
    }

    @Override
    public void onExceptionCaught(Throwable throwable) {
        for (ConnStateListener listener : listeners) {
            // ConnEventHandler reaches this before errorListeners, so an exception thrown here
            // stops the error listeners from hearing of the cause.
            if (listener != null) {
                listener.onExceptionCaught(throwable);
            }
        }
    }
}
