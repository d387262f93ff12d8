package com.obronix.common.pickle.api;

/** Keeps objects in files, each under its own path, across app starts. */
public interface PickleService {

    /** Removes what is kept under the path. */
    void clear(String path);

    /** What is kept under the path, read as the given class; null when nothing is kept or it can't be read. */
    <T> T deserialize(String path, Class<T> type);

    /** Keeps the object under the path, replacing what was there. */
    void serialize(String path, Object object);
}
