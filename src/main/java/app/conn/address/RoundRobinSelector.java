/*
 * Picks addresses from an AddressCache in rotation. Each call takes the next expect entries after
 * where the last call stopped, wrapping around. One offset, guarded by lock, is shared by all
 * seeds.
 */
package app.conn.address;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import java.util.ArrayList;
import java.util.List;

public class RoundRobinSelector implements AddressSelector {

    public final AddressCache cache;
    public volatile int offset = 0;
    public final Object lock = new Object();

    public RoundRobinSelector(AddressCache cache) {
        this.cache = cache;
    }

    @Override
    public List<ConnSocketAddress> select(String seed, int expect) {
        List<ConnSocketAddress> collection = cache.get(seed);
        if (collection == null) {
            return new ArrayList<>();
        }

        int available = collection.size();
        if (available < 1 || expect < 1) {
            return new ArrayList<>();
        }

        // When the list holds no more than expect entries, all of them are copied and the offset
        // is left unchanged.
        if (available <= expect) {
            return new ArrayList<>(collection);
        }

        int start, next;
        // Example: 5 addresses, expect 2 and offset 4 give indexes 4 and 0 and a new offset of 1.
        // Null entries are skipped, so fewer may come back.
        synchronized (lock) {
            start = offset;
            next = offset + expect;
            // 记录下次轮询的起点
            offset = next % available;
            offset = offset < 0 ? 0 : offset;
        }

        List<ConnSocketAddress> selected = new ArrayList<>();
        while (start < next) {
            int index = start % available;
            start++;
            ConnSocketAddress addr = collection.get(index);
            if (addr != null) {
                selected.add(addr);
            }
        }
        return selected;
    }
}
