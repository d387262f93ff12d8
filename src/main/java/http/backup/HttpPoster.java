/*
 * Sends one POST with a byte body to a URL and returns the whole response body. Timeouts are given
 * in seconds. Any status other than 200 becomes an IllegalStateException. The connection and both
 * streams are released in finally, on success and on failure alike.
 */
package http.backup;

import app.sdk.link.client.conn.core.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {

    public static byte[] post(int readTimeout, int connTimeout, String backupUrl, byte[] target) throws Exception {
        HttpURLConnection conn = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(backupUrl);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            // Converts seconds to milliseconds, so a readTimeout of 5 becomes 5000.
            conn.setReadTimeout(readTimeout * 1000);
            conn.setConnectTimeout(connTimeout * 1000);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            output = conn.getOutputStream();
            output.write(target);
            output.flush();

            int rspCode = conn.getResponseCode();
            if (rspCode != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("rspCode: " + rspCode);
            }

            input = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
            // Reads in 128-byte chunks until the end of the stream; read may return fewer bytes,
            // so only len bytes are copied each time.
            byte[] buffer = new byte[128];
            int len;
            while ((len = input.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            ByteUtil.closeQuietly(input);
            ByteUtil.closeQuietly(output);
        }
    }
}
