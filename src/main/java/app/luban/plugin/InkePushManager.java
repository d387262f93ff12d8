/*
 * A process-wide switch for whether notifications go to Dart, plus a list of messages held while
 * they do not.
 */
package app.luban.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Notifications for Dart: whether Dart listens, and those that arrived before it did.
 */
public final class InkePushManager {
    private static final InkePushManager instance = new InkePushManager();

    private volatile boolean notificationEnabled;
    private final List<Object> cachedMessages = new CopyOnWriteArrayList<>();

    public static InkePushManager getInstance() {
        return instance;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean enabled) {
        this.notificationEnabled = enabled;
    }

    /**
     * Returns the live list, not a copy, so callers add and drain it directly; the copy-on-write
     * list lets them iterate while others add.
     */
    public List<Object> getCachedMessages() {
        return cachedMessages;
    }
}
