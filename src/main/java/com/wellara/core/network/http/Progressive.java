package com.wellara.core.network.http;

/** Upload progress: bytes in all, bytes sent, whether all are sent, and the id of the body sending them. */
public interface Progressive {
    void onProgress(long total, long current, boolean done, int id);
}
