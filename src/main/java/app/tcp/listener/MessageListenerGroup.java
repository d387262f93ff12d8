/*
 * MessageListener that relays each message to every registered listener. The listeners sit in a
 * CopyOnWriteArraySet, so they can be added or removed during a dispatch, and a listener added
 * twice is stored once.
 */
package app.tcp.listener;

import tcpping.protocol.TcpProtocol;

import java.util.concurrent.CopyOnWriteArraySet;

public final class MessageListenerGroup implements MessageListener {
    public final CopyOnWriteArraySet<MessageListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public void onMessage(TcpProtocol msg) {
        // The loop walks a snapshot, so a listener removed mid-loop may still get this message.
        for (MessageListener listener : listeners) {
            if (listener != null) {
                listener.onMessage(msg);
            }
        }
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public void addListener(MessageListener listener) {
        listeners.add(listener);
    }
}
