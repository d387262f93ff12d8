/*
 * Keeps a bounded set of message ids guarded by the instance lock. It answers whether an id was
 * already recorded and which recorded id is the largest.
 */
package tcpping.conn.handler.unique;

import java.util.Optional;
import tcpping.util.CommonUtil;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

//记录最近收到的消息id，按从大到小排序，超出容量时移除最小的
public class RecentMsgIds {
    public final SortedSet<Long> ids = new TreeSet<>(Collections.reverseOrder());
    public final int capacity;

    public RecentMsgIds(int capacity) {
        CommonUtil.checkState(capacity > 0);
        this.capacity = capacity;
    }

    /**
     * Returns true when msgId was already recorded and false when it was just added. Example: with
     * capacity 3 holding 9, 7 and 5, adding 4 makes four entries. The smallest, 4 itself, is
     * removed again, so false is returned and the set is unchanged.
     */
    public synchronized boolean addIfAbsent(long msgId) {
        if (ids.contains(msgId)) {
            return true;
        }
        ids.add(msgId);
        if (ids.size() > capacity) {
            Long lowest = ids.last();
            ids.remove(lowest);
        }
        return false;
    }

    public synchronized Optional<Long> getLargest() {
        if (ids.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(ids.first());
    }
}
