package app.im.common;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Client sequence ids for new messages: the current time in milliseconds, raised by one when two
 * ids fall in the same millisecond, so ids keep growing and never repeat within a run.
 */
public class IdGenerator {
    private static final AtomicLong LAST = new AtomicLong();

    public static long nextId() {
        while (true) {
            long last = LAST.get();
            long next = Math.max(last + 1, System.currentTimeMillis());
            if (LAST.compareAndSet(last, next)) {
                return next;
            }
        }
    }
}
