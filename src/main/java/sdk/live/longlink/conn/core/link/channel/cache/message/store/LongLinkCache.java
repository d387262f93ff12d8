package sdk.live.longlink.conn.core.link.channel.cache.message.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Messages the long link keeps in memory by key; cleared with the connection caches.
 */
public final class LongLinkCache {
    public static final Map<String, Object> messages = new ConcurrentHashMap<>();

    public static void clear() {
        messages.clear();
    }
}
