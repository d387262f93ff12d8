/*
 * Maps each connection type string to at most one ConnChannel and tells registered StateListeners
 * when channels are added or removed. putState, removeState and clearAll synchronize on the
 * registry, so among these three a change and its notifications are not interleaved with another
 * change. Reads go straight to the ConcurrentHashMap, or to a HashMap copy of it, without taking
 * that lock.
 */
package g.t.m.a.c.d.b0.state;

import app.sdk.net.lib.conn.client.channel.ConnChannel;
import app.sdk.link.client.conn.core.util.ByteUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 管理 type 与 Conn 的对应关系
 */
public class StateRegistry {

    public final ConcurrentHashMap<String, ConnChannel> statesByType = new ConcurrentHashMap<String, ConnChannel>();
    /**
     * Because this is a set, adding a listener equal to one already present has no effect;
     * iteration works over a snapshot, so a listener may add or remove listeners during a
     * notification.
     */
    public final CopyOnWriteArraySet<StateListener> listeners = new CopyOnWriteArraySet<StateListener>();

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public synchronized Map<String, ConnChannel> clearAll() {
        // Copying before clearing keeps the removed channels for both the notifications and the
        // return value.
        final Map<String, ConnChannel> pairs = copyStates();
        statesByType.clear();
        for (final ConnChannel channel : pairs.values()) {
            ByteUtil.forEach(listeners, listener -> listener.onStateRemoved(channel));
        }
        return pairs;
    }

    /**
     * 添加 connect
     */
    public synchronized ConnChannel putState(final ConnChannel connState) {
        // Keyed by getType, so a second channel of the same type replaces the first, and the first
        // is returned; a null type makes ConcurrentHashMap throw NullPointerException.
        final ConnChannel oldState = statesByType.put(connState.getType(), connState);
        ByteUtil.forEach(listeners, listener -> listener.onStateAdded(connState));
        return oldState;
    }

    /**
     * 移除连接
     */
    public synchronized ConnChannel removeState(String type) {
        final ConnChannel oldState = statesByType.remove(type);
        if (oldState != null) {
            ByteUtil.forEach(listeners, listener -> listener.onStateRemoved(oldState));
        }
        return oldState;
    }

    /**
     * 获取当前 running 的连接
     */
    public Map<String, ConnChannel> copyStates() {
        return new HashMap<String, ConnChannel>(statesByType);
    }

    /**
     * 获取存活的连接
     */
    public Map<String, ConnChannel> activeStates() {
        final Map<String, ConnChannel> pairs = copyStates();
        Map<String, ConnChannel> actives = new HashMap<String, ConnChannel>();
        for (String type : pairs.keySet()) {
            ConnChannel connState = pairs.get(type);
            if (connState != null && connState.isActive()) {
                actives.put(type, connState);
            }
        }
        return actives;
    }

    /**
     * 根据类型返回状态
     */
    public ConnChannel getState(String type) {
        return statesByType.get(type);
    }

    /**
     * 连接状态监听
     */
    public static interface StateListener {

        default void onStateRemoved(ConnChannel connState) {
        }

        default void onStateAdded(ConnChannel connState) {
        }
    }
}
