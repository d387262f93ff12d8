package app.cache.expiry;

import java.util.concurrent.TimeUnit;

/**
 * A set of keys where each key disappears once its own time to live has passed.
 */
public interface ExpiringStore<T> {

    /**
     * 存放key到持久化存储
     *
     * @param key          key
     * @param ttl    缓存时长
     * @param unit         时间单位
     */
    void put(T key, long ttl, TimeUnit unit);

    /**
     * 查询key是否存在
     *
     * @param key key
     * @return key是否存在
     */
    boolean contains(T key);

    /**
     * 清空key-value的持久化存储
     */
    void clear();
}
