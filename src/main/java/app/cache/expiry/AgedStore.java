/*
 * Persists keys with a time-to-live in an MMKV instance, one per namespace and process, and
 * removes each key when its time is up. Every public operation calls initStore first, which
 * creates the store lazily; the call that creates it also submits purgeExpired to the executor, so
 * entries left from an earlier run are either removed or given new removal timers. put writes each
 * key with a value of the form writtenAt:ttlSeconds built by Entry.encode, and purgeExpired reads
 * that form back with Entry.decode. Expiry depends only on these scheduled removals, so contains
 * reports a key until its removal task has run.
 */
package app.cache.expiry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.tracker.utils.MMKVHelper;
import com.quavatro.ingkee.tracker.utils.ProcessUtils;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AgedStore implements ExpiringStore<String> {
    /**
     * Part of the MMKV ID, so stores with different namespaces keep separate data.
     */
    public final String namespace;
    /**
     * Runs the start-up purge and every delayed removal; scheduleRemoval needs it to be a
     * scheduling executor.
     */
    public final ScheduledExecutorService executor;
    public final Context context;
    /**
     * Null until initStore creates it; volatile so the unlocked first check in initStore sees a
     * store published by another thread.
     */
    public volatile MMKV store;

    /**
     * Static, so it is looked up once and shared by every AgedStore in the process; it goes into
     * each MMKV ID so different processes use different stores.
     */
    public static String processName;

    /**
     * Keeps the application context when one is available, so the store does not hold on to the
     * shorter-lived context passed in.
     */
    public AgedStore(Context context, ScheduledExecutorService executor, String namespace) {
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
        this.executor = executor;
        this.namespace = namespace;
    }

    /**
     * The contains check makes removing an absent key, such as one the purge already dropped, a
     * no-op.
     */
    public void remove(String key) {
        initStore();
        if (store != null && store.contains(key)) {
            store.removeValueForKey(key);
        }
    }

    @Override
    public void clear() {
        initStore();
        if (store != null) {
            store.clearAll();
        }
    }

    @SuppressLint("RestrictedApi")
    public void initStore() {
        // Fast path without the lock; below, ready comes to mean that this call created the store.
        boolean ready = store != null;
        if (ready) {
            return;
        }
        synchronized (this) {
            // Checked again under the lock because another thread may have created the store after
            // the first check; in that case ready stays false and no second purge is submitted.
            if (store == null) {
                if (processName == null) {
                    processName = ProcessUtils.getCurrentProcessName(this.context);
                }
                MMKVHelper.initMMKVIfNeed(this.context);
                // The ID is a fixed prefix, the namespace and the process name, e.g. namespace
                // login in process app:push gives lb-comm-aged-store-login-app:push.
                store = MMKV.mmkvWithID("lb-comm-aged-store-" + namespace + "-" + processName, 1);
                ready = true;
            }
        }
        // 只有本次创建了存储时才清理过期缓存
        if (ready) {
            this.executor.submit(() -> {
                purgeExpired(store);
            });
        }
    }

    /**
     * 检查缓存中可能存在的过期缓存
     */
    public final void purgeExpired(MMKV store) {
        String[] allKeys = store.allKeys();
        if (allKeys != null && allKeys.length > 0) {
            long now = System.currentTimeMillis();
            for (String key : allKeys) {
                if (key != null) {
                    String value = store.decodeString(key);
                    // An empty value cannot be parsed, so it is dropped at once.
                    if (TextUtils.isEmpty(value)) {
                        store.removeValueForKey(key);
                        continue;
                    }
                    Entry entry = Entry.parse(key, value);
                    // A value that is not in writtenAt:ttl form is removed rather than kept for
                    // good.
                    if (entry == null) {
                        store.removeValueForKey(key);
                    } else {
                        long writtenAt = Entry.getWrittenAt(entry);
                        long ttl = Entry.getTtl(entry);
                        // ttl is in seconds and writtenAt in milliseconds; e.g. writtenAt 10000
                        // and ttl 5 give expiredAt 15000, and with now at 12300 the remaining 2700
                        // ms become a 3 s delay.
                        long expiredAt = writtenAt + ttl * 1000;
                        // A write time later than now means the clock has moved back, so the full
                        // ttl is used again as the delay.
                        if (now < writtenAt) {
                            scheduleRemoval(key, ttl);
                        } else if (now < expiredAt) {
                            // 剩余毫秒换算成秒，向上取整
                            scheduleRemoval(key, (expiredAt - now + 999) / 1000);
                        } else {
                            remove(key);
                        }
                    }
                }
            }
        }
    }

    public final void scheduleRemoval(String key, long delay) {
        executor.schedule(() -> {
            remove(key);
        }, delay, TimeUnit.SECONDS);
    }

    @Override
    public void put(String key, long expireAfter, TimeUnit unit) {
        initStore();
        MMKV store = this.store;
        if (store != null) {
            // Encoding stamps writtenAt with the current time and truncates the ttl to whole
            // seconds, so 1500 ms is stored and scheduled as 1 s and anything under a second as 0.
            Entry entry = new Entry(key, expireAfter, unit);
            store.encode(Entry.getKey(entry), Entry.encodeValue(entry));
            scheduleRemoval(Entry.getKey(entry), entry.unit.toSeconds(Entry.getTtl(entry)));
        }
    }

    @Override
    public boolean contains(String key) {
        initStore();
        MMKV store = this.store;
        return store != null && store.contains(key);
    }

    public static class Entry {
        public final String key;
        public final long ttl;
        public final TimeUnit unit;
        public long writtenAt;

        public Entry(String key, long expireAfter, TimeUnit unit) {
            this.key = key;
            ttl = expireAfter;
            this.unit = unit;
        }

        public static Entry parse(String key, String value) {
            return Entry.decode(key, value);
        }

        public static long getWrittenAt(Entry entry) {
            return entry.writtenAt;
        }

        public static long getTtl(Entry entry) {
            return entry.ttl;
        }

        public static String getKey(Entry entry) {
            return entry.key;
        }

        public static String encodeValue(Entry entry) {
            return entry.encode();
        }

        /**
         * Needs exactly two colon-separated numbers and returns null otherwise; the unit is
         * SECONDS because encode writes the ttl in seconds.
         */
        public static Entry decode(String key, String value) {
            String[] fields = value.split(":");
            if (fields.length != 2) {
                return null;
            }
            try {
                long writtenAt = Long.parseLong(fields[0]);
                long ttl = Long.parseLong(fields[1]);
                Entry entry = new Entry(key, ttl, TimeUnit.SECONDS);
                entry.writtenAt = writtenAt;
                return entry;
            } catch (NumberFormatException ignored) {
                return null;
            }
        }

        /**
         * Sets writtenAt as a side effect, so every call restamps the entry with the current time.
         */
        public final String encode() {
            writtenAt = System.currentTimeMillis();

            long ttl = unit.toSeconds(this.ttl);
            return writtenAt + ":" + ttl;
        }
    }
}
