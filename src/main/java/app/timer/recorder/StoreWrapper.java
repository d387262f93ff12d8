/*
 * Forwards contains, put and clear to an ExpiringStore; put and clear are synchronized on the
 * wrapper, so they do not interleave, while contains goes straight to the store without the lock.
 */
package app.timer.recorder;

import app.cache.expiry.ExpiringStore;

import java.util.concurrent.TimeUnit;

/**
 * 把键存到缓存中；
 * 缓存会自动检查是否过期；
 * 过期了自动移除。
 */
public class StoreWrapper<T> {
    public final ExpiringStore<T> store;

    public StoreWrapper(ExpiringStore<T> store) {
        this.store = store;
    }

    public boolean contains(T key) {
        return store.contains(key);
    }

    public synchronized void put(T key, long expireAfter, TimeUnit unit) {
        store.put(key, expireAfter, unit);
    }

    public synchronized void clear() {
        store.clear();
    }
}
