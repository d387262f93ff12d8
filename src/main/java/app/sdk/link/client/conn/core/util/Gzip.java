/*
 * Inflates a whole gzip byte array in memory and returns the uncompressed bytes.
 */
package app.sdk.link.client.conn.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Downlink bodies are gzip.
 */
public final class Gzip {
    public static byte[] decompress(byte[] data) throws IOException {
        // Input that is not gzip, is cut short or is empty fails with an IOException;
        // try-with-resources closes the stream either way.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
