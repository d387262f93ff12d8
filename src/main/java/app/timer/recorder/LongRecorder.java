/*
 * Recorder of Long values that can also return one value it holds.
 */
package app.timer.recorder;

import java.util.Optional;

public interface LongRecorder extends Recorder<Long> {
    /**
     * 取出一个存在的值
     *
     * @return 一个存在的值
     */
    Optional<Long> first();
}
