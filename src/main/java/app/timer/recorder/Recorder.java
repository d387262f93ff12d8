/*
 * Records keys and reports whether a given key is held.
 */
package app.timer.recorder;

public interface Recorder<T> {
    boolean contains(T key);

    void record(T key);
}
