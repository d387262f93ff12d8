/*
 * Streams a file as an OkHttp request body and calls an optional progress listener after each
 * chunk is written. The id is passed back on every progress call, so one listener can tell several
 * uploads apart.
 */
package com.wellara.core.network.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * RequestBody实现
 */
public class ProgressRequestBody extends RequestBody {

    public int id;

    public MediaType contentType;

    public File file;

    public Progressive listener;

    public ProgressRequestBody(int id, MediaType contentType, File file, Progressive listener) {
        this.id = id;
        this.contentType = contentType;
        this.file = file;
        this.listener = listener;
    }

    /**
     * File.length() returns 0 for a missing file, so the declared length is 0 in that case and
     * writeTo then fails when it opens the file.
     */
    @Override public long contentLength() throws SecurityException {
        return file.length();
    }

    @Override public MediaType contentType() {
        return contentType;
    }

    @Override public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            long total = contentLength();
            long uploaded = 0;

            source = Okio.source(file);
            Buffer buf = new Buffer();
            // Each chunk is at most 2048 bytes, and an empty file never reaches the listener.
            // Reads of 2048, 2048 and 904 bytes on a 5000-byte file report 2048, 4096 and 5000,
            // with done true only at 5000.
            for (long readCnt; (readCnt = source.read(buf, 2048)) != -1; ) {
                sink.write(buf, readCnt);
                sink.flush();
                uploaded += readCnt;
                if (listener != null) {
                    listener.onProgress(total, uploaded, total == uploaded, id);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (source != null) {
                source.close();
            }
        }
    }
}
