/*
 * Holds recorded Long values for a fixed window: record adds a value and schedules its removal
 * after window in windowUnit on the scheduler. The set is kept in reverse order, so first returns
 * the largest value still held; e.g. with 5 and 9 held it returns 9. Every access goes through
 * this object's lock.
 */
package app.timer.recorder;

import java.util.Optional;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimedLongRecorder implements LongRecorder {
    public final long window;
    public final TimeUnit windowUnit;
    public final ScheduledExecutorService scheduler;
    public final SortedSet<Long> records = new TreeSet<>(Collections.reverseOrder());

    public TimedLongRecorder(long window, TimeUnit windowUnit, ScheduledExecutorService scheduler) {
        this.window = window;
        this.windowUnit = windowUnit;
        this.scheduler = scheduler;
    }

    @Override
    public synchronized void record(Long aLong) {
        records.add(aLong);
        scheduler.schedule(() -> {
            expire(aLong);
        }, window, windowUnit);
    }

    public final synchronized void expire(Long key) {
        records.remove(key);
    }

    @Override
    public synchronized Optional<Long> first() {
        if (records.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(records.first());
        }
    }

    @Override
    public synchronized boolean contains(Long aLong) {
        return records.contains(aLong);
    }
}
