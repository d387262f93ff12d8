/*
 * Decompresses gzip data held in memory: gunzip wraps the input in a GZIPInputStream, copyStream
 * pumps it into a byte buffer, and closeQuietly releases both streams whether or not decoding
 * fails.
 */
package tcpping.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * GZip工具
 */
public class GzipUtil {

    /**
     * do gunzip
     */
    public static byte[] gunzip(byte[] compressed) throws IOException {
        GZIPInputStream zin = null;
        ByteArrayOutputStream out = null;

        try {
            zin = new GZIPInputStream(new ByteArrayInputStream(compressed));
            // The compressed length is only an initial capacity; the buffer grows as the inflated
            // data exceeds it.
            out = new ByteArrayOutputStream(compressed.length);
            copyStream(zin, out);
            out.flush();

            return out.toByteArray();
        } finally {
            // Close failures are printed and swallowed, so an IOException from decoding is the one
            // that propagates.
            closeQuietly(out);
            closeQuietly(zin);
        }
    }

    /**
     * Copies in 2048-byte chunks until read returns -1, and leaves both streams open for the
     * caller to close.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[2048];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

    public static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
